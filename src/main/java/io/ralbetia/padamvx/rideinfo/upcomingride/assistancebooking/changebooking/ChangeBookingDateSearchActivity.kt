/*
 * Lets the user choose a new day and time for an existing booking, then asks the backend for
 * alternative rides. onCreate reads the booking from a serialized map extra and builds the
 * thumbnail, date view, time view and validate button, all of which read the booking. Day and time
 * picker callbacks go through updateBookingDate or updateBookingTime, which set the two modified
 * flags and refresh the views. updateValidateButtonState then enables the button only while a flag
 * is set. A click calls changeBookingSearch, which opens the propositions page on success or shows
 * an error dialog on failure.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.kizitonwose.calendarview.model.CalendarDay

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonLarge
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.ChangeTimeView
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.views.ChangeDateView
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.setBoldText

import java.text.DateFormat
import java.util.Date
import java.util.HashMap

class ChangeBookingDateSearchActivity : ActivityNode(), DatePickerDelegate, TimePickerDelegate {

	companion object {

		private const val EXTRA_BOOKING = "extra-booking"
		private const val EXTRA_PROPOSITIONS = "extra-propositions"
		private const val EXTRA_REQUEST_ID = "extra-request-id"
		private const val EXTRA_DATE_SEARCH = "extra-date-search"
		private const val EXTRA_RESTRICTION_TYPE = "extra-restriction-type"
		private const val EXTRA_TEST = "extra-test"
	}

	private lateinit var booking: PBooking
	override val name = "Activity_MODIFY_BOOKING"

	/**
	 * Whether the picked day, and the picked time, differ from the booking's; an edit that matches
	 * the booking clears only its own flag.
	 */
	private var dateIsModified = false
	private var timeIsModified = false

	private lateinit var changeDateView: ChangeDateView
	private lateinit var changeTimeView: ChangeTimeView


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_booking_date)

		// The cast is unchecked. If the extra is absent, getSerializableExtra returns null and the
		// cast throws, so the activity cannot start.
		val data = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any>

		// booking must be assigned before initView, because every init step below reads it.
		booking = data[EXTRA_BOOKING] as PBooking
		initView()
	}

	private fun initView() {
		initBookingInfoView()
		initDateView()
		initTimePickerView()
		initValidationButton()
	}

	private fun initBookingInfoView() {
		initBookingTitle()
		BookingThumbnailView(this, findViewById(R.id.block_change_booking_booking_info), booking)
	}

	private fun initBookingTitle() {
		findViewById<TextView>(R.id.tv_booking_title).text = getString(R.string.LABEL_MY_ACTUAL_BOOKING)
		findViewById<TextView>(R.id.tv_booking_title).setBoldText()
		findViewById<TextView>(R.id.tv_booking_title).setTextColor(ContextCompat.getColor(this, R.color.colorText))
	}

	private fun initDateView() {
		changeDateView = ChangeDateView(this, findViewById(R.id.block_change_date), booking.pickupTime, this)
	}

	private fun updateBookingDate(date: Date) {
		// Both dates are formatted at SHORT date granularity, so the time of day is ignored. For
		// example, a pickup at 08:00 and a selected day at 00:00 on the same date give equal
		// strings, and the view goes back to its initial date.
		val pickupTimeConverted = DateFormatter.formatDate(booking.pickupTime, DateFormat.SHORT)
		val dateConverted = DateFormatter.formatDate(date, DateFormat.SHORT)

		if (pickupTimeConverted == dateConverted) {
			dateIsModified = false
			changeDateView.setInitialDate()
		}
		else {
			dateIsModified = true
			changeDateView.updateDate(date)
		}
	}

	private fun initTimePickerView() {
		changeTimeView =
			ChangeTimeView(this, findViewById(R.id.block_change_time), booking.pickupTime, booking.dropoffTime, this)
	}

	private fun updateBookingTime(restrictionType: TimeRestrictionType, date: Date) {
		// Times are compared as SHORT time strings, so only hour and minute (and AM/PM where
		// shown) count. A departure compares against pickupTime and an arrival against
		// dropoffTime. One flag serves both, so matching the current end clears timeIsModified
		// even if the other end was changed earlier.
		val bookingTimeChanged = DateFormatter.formatTime(date, DateFormat.SHORT)

		when (restrictionType) {
			TimeRestrictionType.DEPARTURE -> {

				if (DateFormatter.formatTime(booking.pickupTime, DateFormat.SHORT) != bookingTimeChanged) {
					timeIsModified = true
					changeTimeView.updatePickupTime(date)
				}
				else {
					timeIsModified = false
					changeTimeView.setInitialBookingTime()
				}
			}
			TimeRestrictionType.ARRIVAL -> {

				if (DateFormatter.formatTime(booking.dropoffTime, DateFormat.SHORT) != bookingTimeChanged) {
					timeIsModified = true
					changeTimeView.updateDropoffTime(date)
				}
				else {
					timeIsModified = false
					changeTimeView.setInitialBookingTime()
				}
			}
		}
	}

	private fun initValidationButton() {
		// Both flags are still false here, so the button starts disabled and has no click listener
		// yet.
		updateValidateButtonState()
		findViewById<PUIButtonLarge>(R.id.btn_change_booking_validate).text =
			getString(R.string.ACTION_BOOK)
	}

	/**
	 * setOnClickListener replaces any earlier listener, so enabling the button again does not
	 * stack handlers. Disabling leaves the listener in place on a disabled button.
	 */
	private fun updateValidateButtonState() {
		if (dateIsModified || timeIsModified) {
			(findViewById<PUIButtonLarge>(R.id.btn_change_booking_validate)).enable()
			initValidationButtonOnClick()
		}
		else (findViewById<PUIButtonLarge>(R.id.btn_change_booking_validate)).disable()
	}

	private fun initValidationButtonOnClick() {
		findViewById<PUIButtonLarge>(R.id.btn_change_booking_validate).setOnClickListener {
			// Both views are collapsed before the loader dialog appears.
			changeDateView.reduceView()
			changeTimeView.reduceView()

			val loader = Toolbox.showLoadingDialog(this)
			changeBookingSearch(loader)
		}
	}

	/*** API CALL */
	private fun changeBookingSearch(loader: AlertDialog) {
		// The chosen day and the chosen time are merged into one search value, which is sent to
		// the API and forwarded unchanged to the next page.
		val date = changeDateView.getDate()
		val dateSearch = DateFormatter.formatDateWithTime(date, changeTimeView.getTime())

		// Both callbacks dismiss the loader before doing anything else. On success, the booking is
		// stored under EXTRA_TEST, next to the request id, search value, restriction type and
		// propositions.
		Ralbetia.api.changeBookingSearch(booking.id,
			dateSearch,
			changeTimeView.getTypeRestriction(),
			success = { changeRequest, propositions ->
				loader.dismiss()

				val data = HashMap<String, Any>()
				data[EXTRA_TEST] = booking
				data[EXTRA_REQUEST_ID] = changeRequest.id
				data[EXTRA_DATE_SEARCH] = dateSearch
				data[EXTRA_RESTRICTION_TYPE] = changeTimeView.getTypeRestriction()
				data[EXTRA_PROPOSITIONS] = propositions

				navigateTo(Nodes.modifyBookingPropositionsPage, data)
			},
			failure = { error, _ ->
				loader.dismiss()

				Toolbox.showErrorDialog(
					this,
					error,
					null,
					null,
					null,
					this.getString(R.string.ACTION_OK)
				)
			})
	}

	/*** DATE PICKER LISTENER */
	override fun onDaySelected(day: CalendarDay) {
		// The calendar day becomes a java.sql.Date, a Date subclass, set at the start of that day.
		val date = org.threeten.bp.DateTimeUtils.toSqlDate(day.date)
		// The view shows the picked day first. updateBookingDate may then put back the initial
		// date when the pick matches the booking's day.
		changeDateView.updateDate(date)
		updateBookingDate(date)
		updateValidateButtonState()
	}

	/**
	 * Deselecting a day leaves the flags and views unchanged.
	 */
	override fun onDayDeselected(day: CalendarDay) {

	}

	/*** TIME PICKER LISTENER */
	override fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType) {
		// Every picker callback follows the same order: update the flag first, then refresh the
		// button, so the button reflects the latest comparison.
		updateBookingTime(timeRestrictionType, hourChanged)
		updateValidateButtonState()
	}

	override fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType) {
		updateBookingTime(timeRestrictionType, minutesChanged)
		updateValidateButtonState()
	}

	override fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType) {
		updateBookingTime(timeRestrictionType, time)
		updateValidateButtonState()
	}

	/**
	 * Switching between departure and arrival re-compares the same time against the other end of
	 * the booking. That can set or clear timeIsModified even though the time itself did not
	 * change.
	 */
	override fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date) {
		updateBookingTime(timeRestrictionType, time)
		updateValidateButtonState()
	}
}
