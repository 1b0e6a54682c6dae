// Stand-in for com.kizitonwose.calendarview.utils (CalendarView 0.3.x); see CalendarView.kt.
package com.kizitonwose.calendarview.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

val LocalDate.yearMonth: YearMonth get() = YearMonth.of(year, month)
val YearMonth.next: YearMonth get() = plusMonths(1)
val YearMonth.previous: YearMonth get() = minusMonths(1)
