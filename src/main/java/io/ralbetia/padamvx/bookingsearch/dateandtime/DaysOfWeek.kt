/*
 * Returns the seven weekdays starting from the default locale's first day of the week, which is
 * read at call time. Monday-first locales get the enum order unchanged.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val weekFields = WeekFields.of(Locale.getDefault())
    val firstDayOfWeek = weekFields.firstDayOfWeek
    var daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    if (firstDayOfWeek != DayOfWeek.MONDAY) {
        // For example, in a SATURDAY-first locale (ordinal 5), rhs is SATURDAY and SUNDAY, lhs is
        // MONDAY to FRIDAY, and the result runs SATURDAY to FRIDAY.
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        daysOfWeek = rhs + lhs
    }
    return daysOfWeek
}
