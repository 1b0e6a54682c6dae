/*
 * Builds the seven weekdays in the default locale's week order by rotating the Monday-first enum
 * order so that the locale's first day sits at index 0.
 */
package io.ralbetia.padamvx.bookingsearch.dateandhour.date.views

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val weekFields = WeekFields.of(Locale.getDefault())
    val firstDayOfWeek = weekFields.firstDayOfWeek
    var daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    if (firstDayOfWeek != DayOfWeek.MONDAY) {
        // For a Sunday-first locale the ordinal is 6, so rhs is [SUNDAY], lhs is MONDAY through
        // SATURDAY, and the result starts on Sunday.
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        daysOfWeek = rhs + lhs
    }
    return daysOfWeek
}
