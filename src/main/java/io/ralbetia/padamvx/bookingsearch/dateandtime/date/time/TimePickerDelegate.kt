/*
 * Callbacks from the time picker for changes to the hour, the minute, AM/PM or the restriction
 * type. Each one passes the resulting time together with the restriction type, so the receiver
 * does not have to read the picker back.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.time

import io.ralbetia.services.TimeRestrictionType
import java.util.Date

interface TimePickerDelegate {
    fun onPickerHourChanged(hourChanged: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerMinuteChanged(minutesChanged: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerAMPMChanged(time: Date, timeRestrictionType: TimeRestrictionType)
    fun onPickerTimeRestrictionTypeChanged(timeRestrictionType: TimeRestrictionType, time: Date)
}
