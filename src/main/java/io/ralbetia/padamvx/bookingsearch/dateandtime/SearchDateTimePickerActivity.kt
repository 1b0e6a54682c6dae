/*
 * Lets the user choose the date, time and time restriction of the current booking search, or
 * switch it to an as-soon-as-possible request. Both pickers are seeded from
 * Ralbetia.bookingSearchService.search. Confirm writes the picked values back to that service with
 * request type DATE, while the ASAP button changes only the request type. Each button then closes
 * the screen. The delegate callbacks only send analytics events and never change the search, which
 * is read from the pickers only on confirm.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.os.Bundle

import com.kizitonwose.calendarview.model.CalendarDay

import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.stringTag

import java.util.Date

class SearchDateTimePickerActivity : ActivityNode(), DatePickerDelegate, TimePickerDelegate {

    private lateinit var mDatePickerView: DatePickerView
    private lateinit var mTimePickerView: TimePickerView

    override val name: String = "Activity_DATE_SELECTION"

    private val SCREEN_NAME = PVXAnalyticsManager.Screen.DATE_TIME.rawValue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_date_time_picker)
        // The non-null assertion throws if the theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.TITLE_DATE_AND_TIME)
        initView()
    }

    private fun initView() {
        initDatePickerView()
        initTimePickerView()
        initAsapButton()
        initValidateButton()
    }

    private fun initDatePickerView() {
        val dates = arrayListOf<Date>()
        // The search's current date is the only entry in the initial date list handed to the
        // calendar.
        dates.add(Ralbetia.bookingSearchService.search.dateTime)
        mDatePickerView = DatePickerView(this, findViewById(R.id.block_date_picker), dates, this)
        // The calendar is limited to month view and to a single day, so getDate returns one date.
        mDatePickerView.disableWeekMode()
        mDatePickerView.setSingleSelectionMode()
    }

    private fun initTimePickerView() {
        val dateTime = Ralbetia.bookingSearchService.search.dateTime

        val timeRestriction = Ralbetia.bookingSearchService.search.timeRestriction
        mTimePickerView = TimePickerView(this, findViewById(R.id.block_time_picker), dateTime, timeRestriction, this)
    }

    private fun initValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_validate).apply {
            this.text = getString(R.string.ACTION_CONFIRM)
            // The listener helper looks the button up again by id rather than using the receiver
            // from apply.
            manageOnClickValidateButton()
        }
    }

    private fun initAsapButton() {
        findViewById<PUIButtonSecondary>(R.id.btn_asap).apply {
            this.text = getString(R.string.LABEL_ASAP)
            manageOnClickAsapButton()
        }
    }

    private fun manageOnClickValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_validate).setOnClickListener {

            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())

            // The search is updated before finish, so the service already holds the new values
            // when this screen closes.
            setSearchDate()
            finish()
        }
    }


    private fun manageOnClickAsapButton() {
        findViewById<PUIButtonSecondary>(R.id.btn_asap).setOnClickListener {


            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME,it.stringTag())
            setSearchAsSoonAsPossible()
            finish()
        }
    }

    /**
     * Day and time come from separate pickers and are merged by DateFormatter. The restriction and
     * the DATE request type are stored alongside the merged date.
     */
    private fun setSearchDate() {
        val date = mDatePickerView.getDate()
        val time = mTimePickerView.getTime()
        val timeRestriction = mTimePickerView.getTimeRestriction()
        val formattedDate = DateFormatter.formatDateWithTime(date = date,time = time)
        Ralbetia.bookingSearchService.setDate(formattedDate)
        Ralbetia.bookingSearchService.setTimeRestriction(timeRestriction)
        Ralbetia.bookingSearchService.setRequestType(RequestType.DATE)
    }

    /**
     * Only the request type changes here, so the stored date and restriction keep their previous
     * values.
     */
    private fun setSearchAsSoonAsPossible() {
        Ralbetia.bookingSearchService.setRequestType(RequestType.NEXT_SERVICE)
    }


    override fun onDaySelected(day: CalendarDay) {

        // This only records a click. The chosen day is read from the date picker when the user
        // confirms.
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME,getString(R.string.DATE))
    }

    override fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType) {
        Ralbetia.analyticsManager?.apply {
            // The changed Date itself is sent as the analytics item value.
            track(SCREEN_NAME,PAnalyticsManager.EventType.SELECT, hashMapOf( PAnalyticsManager.DataType.ITEM.content to hourChanged))
        }
    }

    override fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType) {
        Ralbetia.analyticsManager?.apply {
            // This mirrors the hour callback and sends the changed Date as the item.
            track(SCREEN_NAME,PAnalyticsManager.EventType.SELECT, hashMapOf( PAnalyticsManager.DataType.ITEM.content to minutesChanged))
        }
    }

    override fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date) {
        Ralbetia.analyticsManager?.apply {
            // A fixed label is sent, not the new restriction type.
            track(SCREEN_NAME,PAnalyticsManager.EventType.SELECT, hashMapOf( PAnalyticsManager.DataType.ITEM.content to getString(R.string.TIME) ))
        }
    }

    /**
     * This is an empty body that the DatePickerDelegate contract requires.
     */
    override fun onDayDeselected(day: CalendarDay) {
    }

    /**
     * This is an empty body, so AM/PM switches send no analytics event.
     */
    override fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType) {
    }
}
