/*
 * Builds a time picker inside a given container and seeds it from a Date. It has hour and minute
 * wheels, an AM/PM wheel only when the device uses 12-hour time, and a wheel for the time
 * restriction type. Setup runs in a fixed order: the restriction wheel, the separator, the hour
 * and minute ranges, then the values taken from the date, and last the change listeners. Every
 * wheel change reads all the wheels again through getTime and getTimeRestriction. It then reports
 * the combined result to the optional TimePickerDelegate.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.time

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.format2Digits
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setRange
import io.ralbetia.ralbetia_android_design_system_module.show
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.view_time_picker.view.*
import org.joda.time.DateTime

class TimePickerView (
    private val context: Context,
    parent: ViewGroup,
    private val date: Date,
    private val initialRestrictionType: TimeRestrictionType,
    private val listener: TimePickerDelegate? = null
) {
    /**
     * Inflated with attachToRoot false, so init adds the view itself after it clears any views
     * already in the parent.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, parent, false)
    private val restrictionsType = TimeRestrictionType.stringValues(context)
    /**
     * Read only once, at construction, so the 12-hour or 24-hour layout does not follow a later
     * change to the device setting.
     */
    private var isDateFormat24H = DateFormat.is24HourFormat(context)

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView(){
        initTimeRestrictionType()
        initSeparator()
        initTimePicker()
        manageListener()
    }

    private fun initTimePicker(){
        // The hour range and format are chosen before setTime runs, so each value it writes falls
        // inside the range that fits the mode: 0..23 in 24-hour mode, 1..12 in 12-hour mode.
        if (isDateFormat24H) set24hourFormat()
        else setAMPMFormat()
        initMinutesPicker()
        setTime()
    }

    private fun initTimeRestrictionType(){
        val restrictionsStringArray = restrictionsType.toTypedArray()
        view.nb_picker_time_restriction.apply {
            // Index i shows the i-th label, and the enum ordinal is used as the index, so
            // getTimeRestriction can map the value back through values().
            maxValue = restrictionsType.size - 1
            displayedValues = restrictionsStringArray
            value = initialRestrictionType.ordinal
        }
    }

    private fun initSeparator(){
        view.tv_time_separator.text = ":"
    }

    private fun setTime(){
        val time = DateTime(date)
        setHour(time)
        setMinutes(time)
        if (!isDateFormat24H) setAMPM(time)
    }

    private fun setHour(time: DateTime){
        // The 12-hour picker holds 1..12: 0h and 12h show 12, 13h shows 1.
        view.nb_picker_hours.value = if (isDateFormat24H) time.hourOfDay().get() else (time.hourOfDay().get() + 11) % 12 + 1
    }

    private fun setMinutes(time: DateTime){
        view.nb_picker_minutes.value = time.minuteOfHour().get()
    }
    private fun setAMPM(time: DateTime){
        // Integer division splits the day: hours 0..11 give 0 (AM) and hours 12..23 give 1 (PM),
        // so 15h gives 1.
        val index = time.hourOfDay().get() / 12
        view.nb_picker_AM_PM.value = index
    }


    private fun set24hourFormat() {
        hideAMPMPicker()
        initHoursPicker(0, 23)
    }

    private fun setAMPMFormat() {
        showAMPMPicker()
        initHoursPicker(1, 12)
        initAMPMPicker()
    }

    private fun initHoursPicker(minValue: Int, maxValue: Int) {
        view.nb_picker_hours.apply {
            setRange(this,  minValue, maxValue)
            format2Digits(this)
        }
    }

    private fun initMinutesPicker() {
        view.nb_picker_minutes.apply {
            setRange(this,  0, 59)
            format2Digits(this)
        }
    }

    private fun hideAMPMPicker() {
        view.nb_picker_AM_PM.remove()
    }

    private fun showAMPMPicker() {
        view.nb_picker_AM_PM.show()
    }

    private fun initAMPMPicker() {
        val amPmValues = arrayOf("AM", "PM")

        view.nb_picker_AM_PM.apply {
            // With minValue left at 0, value 0 shows AM and value 1 shows PM, which matches the
            // index that setAMPM writes.
            maxValue = 1
            displayedValues = amPmValues
        }
    }

    private fun manageListener(){
        manageOnChangeHoursPicker()
        manageOnChangeMinutesPicker()
        manageOnChangeAMPMPicker()
        manageOnChangeTimeRestrictionTypePicker()
    }

    private fun manageOnChangeHoursPicker(){
        view.nb_picker_hours.apply {
            // The listener ignores the old and new values and reads every wheel again, so each
            // callback carries the full current time and restriction.
            setOnValueChangedListener { picker, oldVal, newVal ->
                listener?.onPickerHourChanged(getTime(), getTimeRestriction())
            }
        }
    }

    private fun manageOnChangeMinutesPicker(){
        view.nb_picker_minutes.apply {
            setOnValueChangedListener { picker, oldVal, newVal ->
                listener?.onPickerMinuteChanged(getTime(), getTimeRestriction())
            }
        }
    }

    private fun manageOnChangeTimeRestrictionTypePicker(){
        view.nb_picker_time_restriction.apply {
            // Unlike the other callbacks, this one passes the restriction first and the time
            // second.
            setOnValueChangedListener { picker, oldVal, newVal ->
                listener?.onPickerTimeRestrictionTypeChanged(getTimeRestriction(), getTime())
            }
        }
    }

    private fun manageOnChangeAMPMPicker(){
        view.nb_picker_AM_PM.apply {
            setOnValueChangedListener { picker, oldVal, newVal ->
                listener?.onPickerAMPMChanged(getTime(), getTimeRestriction())
            }
        }
    }

    fun getTime(): Date {
        val hours = view.nb_picker_hours.value
        val minutes = view.nb_picker_minutes.value
        // In 12-hour mode the raw 1..12 hour goes to DateFormatter.buildTime together with the
        // AM/PM index (0 or 1), which adds a third argument.
        return if (isDateFormat24H) DateFormatter.buildTime(hours, minutes)
        else {
            val amPm = view.nb_picker_AM_PM.value
            DateFormatter.buildTime(hours, minutes, amPm)
        }
    }

    fun getTimeRestriction(): TimeRestrictionType {
        return TimeRestrictionType.values()[view.nb_picker_time_restriction.value]
    }
}
