package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

internal fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val weekFields = WeekFields.of(Locale.getDefault())
    val firstDayOfWeek = weekFields.firstDayOfWeek
    var daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    // Only necessary if firstDayOfWeek != DayOfWeek.MONDAY which has ordinal 0.
    if (firstDayOfWeek != DayOfWeek.MONDAY) {
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        // Example: with Sunday first (ordinal 6), rhs is [SUNDAY] and lhs is MONDAY..SATURDAY,
        // giving SUNDAY, MONDAY, ..., SATURDAY.
        daysOfWeek = rhs + lhs
    }
    return daysOfWeek
}
