/*
 * Holds the views of one month header in the calendar; the week-day row is looked up once, when
 * the container is made.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar

import android.view.View
import android.view.ViewGroup
import com.kizitonwose.calendarview.ui.ViewContainer
import io.ralbetia.padamvx.R

class MonthViewContainer(view: View) : ViewContainer(view) {
    val calendarWeekDays: ViewGroup = view.findViewById(R.id.block_calendar_week_days)
}
