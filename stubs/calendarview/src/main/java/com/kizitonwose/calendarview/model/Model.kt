// Stand-in for com.kizitonwose.calendarview.model (CalendarView 0.3.x, org.threeten.bp types); see CalendarView.kt.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** Whether the first row of a month shows the previous month's days: in every month, or in the first one only. */
enum class InDateStyle { ALL_MONTHS, FIRST_MONTH }

/** The last row is filled with the next month's days. */
enum class OutDateStyle { END_OF_ROW }

enum class ScrollMode { CONTINUOUS, PAGED }

data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int get() = date.dayOfMonth
}

/** One page of the calendar: a month, or some week rows of it (or of the range, without month boundaries). */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>)
