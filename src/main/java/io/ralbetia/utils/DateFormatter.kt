/*
 * Static helpers turn Date values into text and back, and build Date values from the current time
 * or from parts of other dates. Each call makes its own formatter, and all of them use the default
 * time zone.
 */
package io.ralbetia.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

class DateFormatter {
    companion object {

        fun formatForJSON(date: Date): String {
            // XXX writes the zone offset as +hh:mm, or Z when the offset is zero, and
            // formatDate(String) parses this same pattern back.
            val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")

            return formatter.format(date)
        }

        fun formatDate(date: Date, style : Int) : String {
            // style takes a DateFormat constant such as SHORT or LONG.
            val dateFormat : DateFormat = DateFormat.getDateInstance(style)
            return dateFormat.format(date)
        }

        fun formatDate(date: String) : Date? {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
            // Text that does not match the pattern raises ParseException rather than yielding
            // null.
            return formatter.parse(date)
        }

        fun formatTime(date: Date, style : Int) : String {
            val dateFormat : DateFormat = DateFormat.getTimeInstance(style)
            return dateFormat.format(date)
        }

        fun formatDateWithoutYear(date: Date) : String {
            val dateFormat: DateFormat = SimpleDateFormat("dd/MM")
            return dateFormat.format(date)
        }

        fun formatDateWithDayOfWeek(date: Date) : String {
            val dateFormat: DateFormat = SimpleDateFormat("EEEE dd MMM")
            return dateFormat.format(date)
        }

        fun formatDateHourMinute(date: Date) : String {
            val dateFormat: DateFormat = SimpleDateFormat("HH:mm")
            return dateFormat.format(date)
        }

        fun buildTime(hours : Int, minutes : Int, amPm : Int): Date {
            val ampm = if (amPm == 0) "AM" else "PM"
            // Minutes are not padded, so hours 3, minutes 5 and amPm 1 give "3:5 PM", which parses
            // to 15:05 on the epoch day.
            val builtTime = "" + hours + ":" + minutes + " " + ampm
            return SimpleDateFormat("h:mm a", Locale.US).parse(builtTime)
        }

        fun buildTime(hours: Int, minutes: Int) : Date {
            val cal: Calendar = Calendar.getInstance()
            // Only hour and minute change, so the result keeps today's date and the current
            // seconds and milliseconds.
            cal.set(Calendar.HOUR_OF_DAY, hours)
            cal.set(Calendar.MINUTE, minutes)
            return cal.time
        }

        fun formatCurrentDate(duration : Int, type : Int = Calendar.MINUTE): Date {
            val cal = Calendar.getInstance()
            // A duration of 15 with the default unit gives the moment 15 minutes from now, and a
            // negative duration moves back in time.
            cal.add(type, duration)
            return cal.time
        }

        // Keeps the day of `date` and takes hour, minute and second from `time`.
        fun formatDateWithTime(date: Date, time: Date): Date {
            val timeData = DateTime(time)
            val dateData = DateTime(date)
            // Milliseconds are kept from date, not from time.
            val updatedTime = dateData.withHourOfDay(timeData.hourOfDay)
                    .withMinuteOfHour(timeData.minuteOfHour)
                    .withSecondOfMinute(timeData.secondOfMinute)
            return updatedTime.toDate()

        }
    }
}
