/*
 * Inflates the date-and-time layout, swaps it in as the only child of the given parent, and builds
 * a time picker and a date picker inside it. The DateMode properties read live from those pickers.
 * The date getter merges the first picked day with the picked time and caches the result in mDate.
 * Both pickers are lateinit and are assigned during init, so the getters only work once
 * construction has finished.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox

import java.util.Date

class DateAndTimePickerView(private val context: Context,
                            parent: ViewGroup,
                            private val initialDate: Date,
                            private val initialTimeRestrictionType: TimeRestrictionType) : DateMode {

    private lateinit var timePickerView: TimePickerView
    private lateinit var datePickerView: DatePickerView
    /**
     * The view is inflated with attachToRoot false because init adds it to the parent itself,
     * after clearing the parent.
     */
    override val view: View = LayoutInflater.from(context).inflate(R.layout.view_date_time_picker, parent, false)
    override val name: String = context.getString(R.string.ACTION_LATER)
    private lateinit var mDate : Date
    override val requestType: RequestType
        get() =  RequestType.DATE

    override val timeRestrictionType: TimeRestrictionType
        get() = timePickerView.getTimeRestriction()

    override val date: Date
        get() {
            val dates = datePickerView.getDates()
            val time = timePickerView.getTime()

            // If no day is selected, the current date is used, and only its day part is combined
            // with the picked time.
            val date = dates.takeIf{it.isNotEmpty()}?.first() ?: Date()
            // The result is stored on every read, so mDate always holds the last value returned.
            mDate = DateFormatter.formatDateWithTime(date = date, time = time)
            return mDate
        }

    /**
     * This runs after the property initializers above, so view is already inflated when initView
     * looks up children in it.
     */
    init {
        // Removing the parent's existing views first means repeated construction on the same
        // parent leaves a single picker layout rather than stacked ones.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initDateSelectionInfo()
        initTimePicker()
        initDatePicker()
    }

    private fun initDateSelectionInfoText() {
        view.findViewById<TextView>(R.id.tv_date_selection_info).text = context.getString(R.string.TEXT_MULTIDATE_HELPER)
        // The bare float is taken as scaled pixels (sp) by the TextView setter.
        view.findViewById<TextView>(R.id.tv_date_selection_info).textSize = 13F
        view.findViewById<TextView>(R.id.tv_date_selection_info).setTextColor(ContextCompat.getColor(context,R.color.colorTextBlue))
    }

    private fun initDateSelectionIcon() {
        val drawable = Toolbox.tint(context, R.drawable.ic_calendar, R.color.colorTextBlue)
        view.findViewById<ImageView>(R.id.imageView_date_selection).setImageDrawable(drawable)
    }

    private fun initDateSelectionInfo() {
        initDateSelectionInfoText()
        initDateSelectionIcon()
    }

    private fun initTimePicker() {
        initTimePickerTitle()
        // The time picker is seeded with the initial date and restriction, while the date picker
        // below receives no initial selection.
        timePickerView = TimePickerView(context,view.findViewById(R.id.block_time_picker), initialDate, initialTimeRestrictionType)
    }

    private fun initTimePickerTitle() {
        view.findViewById<TextView>(R.id.tv_time_picker_title).text = context.getString(R.string.LABEL_SELECT_TIME)
        view.findViewById<TextView>(R.id.tv_time_picker_title).setTypeface(Typeface.DEFAULT_BOLD)
        view.findViewById<TextView>(R.id.tv_time_picker_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    private fun initDatePicker() {
        view.findViewById<ConstraintLayout>(R.id.block_date_picker).let{
            datePickerView = DatePickerView(context, it)
        }
    }
}
