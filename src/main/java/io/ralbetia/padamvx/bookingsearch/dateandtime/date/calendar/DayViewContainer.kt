/*
 * Holds one calendar day cell, keeps the CalendarDay it shows, and turns each tap on the cell into
 * a select or deselect call on the DatePickerDelegate.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar

import android.view.View
import android.widget.TextView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.ui.ViewContainer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate

class DayViewContainer(
    private val listener: DatePickerDelegate,
    view: View
) : ViewContainer(view) {

    private val textView = view.findViewById<TextView>(R.id.tv_calendar_day)

    /**
     * Must be assigned before the cell can be tapped, because the click handler reads it and an
     * unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var day: CalendarDay

    init {
        initView()
    }

    /**
     * Gives the caller the day text view, so it can set the text and the selected flag that the
     * click handler reads.
     */
    fun getTextView(): TextView{
        return textView
    }

    private fun initView(){
        manageOnClickDay()
    }

    private fun manageOnClickDay(){
        // The day's own selected state, set on each bind, decides between select and deselect.
        view.setOnClickListener {
            if (!textView.isSelected){
                listener.onDaySelected(day)
            } else {
                listener.onDayDeselected(day)
            }
        }
    }

}
