/*
 * Callbacks for a calendar day being selected or deselected.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import com.kizitonwose.calendarview.model.CalendarDay

interface DatePickerDelegate {
    fun onDaySelected(day: CalendarDay)
    fun onDayDeselected(day: CalendarDay)
}
