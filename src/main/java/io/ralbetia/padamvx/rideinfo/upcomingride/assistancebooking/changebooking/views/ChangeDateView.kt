/*
 * Shows a collapsible block for choosing a new booking date, and puts it in place of whatever the
 * parent held. The constructor runs a fixed setup in order: title, current-date label, arrow icon,
 * date picker, click toggle, and finally a collapse so the block starts closed. Tapping anywhere
 * on the block switches between expanding and collapsing. Expanding rotates the arrow and shows
 * the picker container, and collapsing reverses both. The chosen date is read back from the
 * DatePickerView, and selection events go straight to the supplied listener.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.utils.DateFormatter
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.ralbetia_android_design_system_module.show
import java.text.DateFormat
import java.util.Date

class ChangeDateView(
    private val context: Context,
    parent: ViewGroup,
    private val initialBookingDate: Date,
    private val listener: DatePickerDelegate
) {
    /**
     * Inflated without attaching so the init block can clear the parent before adding it, leaving
     * this block as the parent's only child.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_change_date, parent, false)
    /**
     * Assigned during construction by initDatePickerView, so getDate can be called any time after
     * the constructor returns.
     */
    private lateinit var datePickerView: DatePickerView


    init {
        // Any views the parent held before are discarded.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }


    // ---------------------------------------------------------------------------------------------
    // INIT VIEW
    // ---------------------------------------------------------------------------------------------

    private fun initView() {
        initChangeDateTitle()
        setInitialDate()
        initExpandArrow()
        initDatePickerView()
        manageOnClickBlockDate()
        // Runs last so the block opens collapsed, which matches the toggle's starting isOpen =
        // false.
        reduceView()
    }

    // INIT CHANGE DATE TITLE
    private fun initChangeDateTitle(){
        view.findViewById<TextView>(R.id.tv_change_date_title).text = context.getString(R.string.ACTION_MODIFY_BOOKING_DATE)
        view.findViewById<TextView>(R.id.tv_change_date_title).setBoldText()
        view.findViewById<TextView>(R.id.tv_change_date_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    // INIT DATE PICKER
    private fun initDatePickerView() {
        val extraDates: ArrayList<Date> = arrayListOf()
        // The original booking date is the only extra date handed to the picker together with the
        // listener.
        extraDates.add(initialBookingDate)
        datePickerView =
            DatePickerView(context, view.findViewById(R.id.block_date_picker), extraDates, listener)
        datePickerView.disableWeekMode()
        datePickerView.setSingleSelectionMode()

    }

    // INIT EXPAND ARROW
    private fun initExpandArrow(){
        view.findViewById<ImageView>(R.id.imageView_arrow_date_expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_thick))
    }

    // ---------------------------------------------------------------------------------------------
    // MANAGE VIEWS
    // ---------------------------------------------------------------------------------------------

    private fun manageOnClickBlockDate() {
        // This flag lives only in the click closure, so outside calls to expandView or reduceView
        // do not change it. The next tap still flips whatever value it last had.
        var isOpen = false
        view.setOnClickListener {
            isOpen = !isOpen
            if (isOpen) {
                expandView()
            } else {
                reduceView()
            }
        }
    }

    private fun showDatePickerView(){
        view.findViewById<ConstraintLayout>(R.id.block_date_picker).show()
    }

    private fun hideDatePickerView(){
        view.findViewById<ConstraintLayout>(R.id.block_date_picker).remove()
    }

    private fun animateImageViewArrow(isOpen: Boolean){
        val arrow = view.findViewById<ImageView>(R.id.imageView_arrow_date_expand)
        if(isOpen){
            // Rotation is absolute (90 or 0 degrees), so repeated calls with the same flag leave
            // the arrow where it is.
            arrow.animate().rotation(90f).start()
        }else{
            arrow.animate().rotation(0f).start()
        }

    }

    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------
    fun getDate():Date{
        // Returns whatever the picker currently holds, not the value shown in tv_current_date.
        return datePickerView.getDate()
    }

    fun setInitialDate(){
        // LONG style gives the spelled-out form of the date in the formatter's locale.
        view.findViewById<TextView>(R.id.tv_current_date).text = DateFormatter.formatDate(initialBookingDate, DateFormat.LONG)
        view.findViewById<TextView>(R.id.tv_current_date).setDefaultStyle()
        view.findViewById<TextView>(R.id.tv_current_date).setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey))
    }

    /**
     * A changed date is shown in bold. The light grey colour set by setInitialDate is not reset
     * here.
     */
    fun updateDate(date: Date){
        view.findViewById<TextView>(R.id.tv_current_date).text = DateFormatter.formatDate(date, DateFormat.LONG)
        view.findViewById<TextView>(R.id.tv_current_date).setBoldText()
    }

    fun expandView(){
        animateImageViewArrow(true)
        showDatePickerView()
    }

    fun reduceView(){
        animateImageViewArrow(false)
        hideDatePickerView()
    }

}
