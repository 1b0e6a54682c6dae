/*
 * Shows, inside a given container, a title and one emphasized value line for a ride's time. The
 * constructor inflates the layout, styles it and replaces the container's children with it.
 * Callers then switch between two states. updateBookingPickupTimeInfo shows the bus arrival title
 * and, depending on how far away pickup is, a date, a minute countdown or a short time.
 * updateOnBoardTimeLeftInfo shows a remaining-time title and a minute count, both in a white
 * color, while mIsTimerMode records whether the last pickup update chose the countdown.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.getHours
import io.ralbetia.utils.getMinuteLeftFromHours
import io.ralbetia.utils.setBoldText

import kotlinx.android.synthetic.main.view_ride_waiting_date_time_info.view.*

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class RideWaitingDateTimeInfoView(
    private val context: Context,
    parent: ViewGroup
) {

    /**
     * Inflated without attaching, so init decides when to insert it, while parent still supplies
     * the layout params.
     */
    private val mView = LayoutInflater.from(context).inflate(
        R.layout.view_ride_waiting_date_time_info,
        parent,
        false
    )

    /**
     * Set to true only by the countdown branch and reset by the two other pickup branches;
     * on-board updates leave it unchanged.
     */
    private var mIsTimerMode: Boolean = false

    /**
     * Styling runs before insertion, and removeAllViews makes this view the container's only
     * child, replacing whatever was there before.
     */
    init {
        initView()
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun initView() {
        initBookingDateTimeTitle()
        initBookingPickupTimeView()
    }

    private fun initBookingDateTimeTitle() {
        mView.tv_booking_time_info_title.setTextSize(14f)
        mView.tv_booking_time_info_title.text = context.getString(R.string.LABEL_BUS_ARRIVAL)
    }

    private fun initBookingOnBoardTimeTitle() {
        mView.tv_booking_time_info_title.text =
            context.getString(R.string.LABEL_REMAINING_TIME)
        mView.tv_booking_time_info_title.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2White))
    }

    private fun initBookingPickupTimeView() {
        mView.tv_booking_estimate_datetime.setBoldText()
        mView.tv_booking_estimate_datetime.setTextSize(18f)
        mView.tv_booking_estimate_datetime.setTextColor(ContextCompat.getColor(context, R.color.colorTitle))
    }

    private fun initBookingPickupDateTimeText(pickupTime: Date) {
        mIsTimerMode = false
        // DateFormat.SHORT asks DateFormatter for the short time style, with no date part.
        val dateTime = DateFormatter.formatTime(pickupTime, DateFormat.SHORT)
        mView.tv_booking_estimate_datetime.text = dateTime
    }

    private fun initBookingOnBoardTimeLeftText(timeLeft: Int) {
        val text = context.getString(R.string.LABEL_MINUTES)
        // LABEL_MINUTES is used as a format pattern with the minute count as its one argument; the
        // pickup countdown uses the same pattern.
        mView.tv_booking_estimate_datetime.text = String.format(text, timeLeft)
        mView.tv_booking_estimate_datetime.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2White))
    }

    private fun initBookingPickupDateText(pickupWaitingTimeLeft: Int){
        mIsTimerMode = false
        // The waiting value is added to the current moment as a number of minutes, and that moment
        // is then formatted with its weekday.
        val currentDate = DateFormatter.formatCurrentDate(pickupWaitingTimeLeft, Calendar.MINUTE)
        val dateTime = DateFormatter.formatDateWithDayOfWeek(currentDate)
        mView.tv_booking_estimate_datetime.text = dateTime
    }

    private fun initBookingPickupTimerMode(pickupWaitingTimeLeft: Int){
        mIsTimerMode = true
        // Unlike the date branch, the waiting value goes through getMinuteLeftFromHours before it
        // is shown.
        val timeLeftInMinutes = getMinuteLeftFromHours(pickupWaitingTimeLeft)
        val timeLeftInMinutesStr = context.getString(R.string.LABEL_MINUTES)
        mView.tv_booking_estimate_datetime.text = String.format(timeLeftInMinutesStr,timeLeftInMinutes)
    }

    private fun initBookingPickupDateTimeText(bookingInfo: PCurrentBookingInfo) {
        val pickupWaitingTimeLeft = bookingInfo.pickupWaitingTime

        // More than a day away: show the date; under an hour: show a countdown; otherwise the pickup time
        when {
            // The date test runs first, so a getHours() result from 1 to 24 inclusive falls
            // through to the plain pickup time. For example, 30 gives the date, 0 gives the
            // countdown, and 5 or exactly 24 gives the time.
            pickupWaitingTimeLeft.getHours() > 24 -> initBookingPickupDateText(pickupWaitingTimeLeft)
            pickupWaitingTimeLeft.getHours() < 1 -> initBookingPickupTimerMode(pickupWaitingTimeLeft)
            else -> initBookingPickupDateTimeText(bookingInfo.pickupTime)
        }
    }

    fun updateOnBoardTimeLeftInfo(timeLeft: Int) {
        initBookingOnBoardTimeTitle()
        initBookingOnBoardTimeLeftText(timeLeft)
    }

    fun updateBookingPickupTimeInfo(bookingInfo: PCurrentBookingInfo) {
        initBookingDateTimeTitle()
        initBookingPickupDateTimeText(bookingInfo)
    }

    /**
     * Returns the value text view rather than the root, so callers can act on that line alone.
     */
    fun getBookingTimeView(): View {
        return mView.tv_booking_estimate_datetime
    }

    fun isOnTimerMode() = mIsTimerMode
}
