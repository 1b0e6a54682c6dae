/*
 * Shows a booking's pickup and dropoff times and a collapsible time picker below them, inflated
 * into a given parent that it empties first. The constructor runs every setup step at once: the
 * labels are filled from the initial dates, the TimePickerView is built in block_time_picker
 * starting at the pickup time with a DEPARTURE restriction, and the block starts hidden. Tapping
 * anywhere on the view toggles the block and rotates the arrow. Callers read the chosen values
 * through getTime and getTypeRestriction and can swap the labels with the update methods.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.ralbetia_android_design_system_module.show

import kotlinx.android.synthetic.main.view_change_time.view.*

import java.text.DateFormat
import java.util.Date

class ChangeTimeView(
    context: Context,
    parent: ViewGroup,
    initialPickupTime: Date,
    initialDropoffTime: Date,
    listener: TimePickerDelegate
) {
    // region Fields
    private val context: Context
    private val view: View
    private val initialPickupTime: Date
    private val initialDropoffTime: Date
    private val listener: TimePickerDelegate
    /**
     * Assigned inside init through initView, so it is set before any public method can run.
     */
    private lateinit var timePickerView: TimePickerView
    //endregion

    init {
        this.context = context
        this.initialPickupTime = initialPickupTime
        this.initialDropoffTime = initialDropoffTime
        this.listener = listener
        // The view is inflated against parent only for its layout params and added by hand after
        // removeAllViews, so it becomes the parent's only child.
        this.view = LayoutInflater.from(context).inflate(R.layout.view_change_time, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    /**
     * The picker must be built into block_time_picker before that block is removed, so the view
     * opens collapsed, which matches isOpen starting false in the click handler.
     */
    private fun initView() {
        initTitle()
        setInitialBookingTime()
        initExpandArrow()
        initTimePickerView()
        manageOnClickBlockTime()
        hideTimePickerView()
    }

    private fun initTitle() {
        view.tv_change_time_title.text = context.getString(R.string.ACTION_MODIFY_BOOKING_HOUR)
        view.tv_change_time_title.setBoldText()
        view.tv_change_time_title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    private fun initPickupTime() {
        view.tv_pickup_time.show()
        view.tv_pickup_time.text = String.format(context.getString(R.string.LABEL_START_AT), DateFormatter.formatTime(initialPickupTime, DateFormat.SHORT))
        view.tv_pickup_time.setDefaultStyle()
        view.tv_pickup_time.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey))
    }

    private fun initDropoffTime() {
        view.tv_dropoff_time.show()
        view.tv_dropoff_time.text =
            String.format(context.getString(R.string.LABEL_ARRIVE_AT), DateFormatter.formatTime(initialDropoffTime, DateFormat.SHORT))
        view.tv_dropoff_time.setDefaultStyle()
        view.tv_dropoff_time.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey))
    }

    private fun initExpandArrow() {
        view.imageView_arrow_time_expand.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_thick))
    }

    private fun manageOnClickBlockTime() {
        // The open state lives only in this closure. Direct calls to expandView or reduceView do
        // not change it, so the next tap flips whatever value the closure last held.
        var isOpen = false
        view.setOnClickListener {
            isOpen = !isOpen
            when {
                isOpen -> expandView()
                else -> reduceView()
            }
        }
    }

    private fun initTimePickerView() {
        timePickerView = TimePickerView(context, view.block_time_picker, initialPickupTime, TimeRestrictionType.DEPARTURE, listener)
    }

    private fun showTimePickerView() {
        view.block_time_picker.show()
    }

    private fun hideTimePickerView() {
        view.block_time_picker.remove()
    }

    /**
     * Rotations are absolute, so repeated calls with the same flag leave the arrow at 90 or 0
     * degrees instead of adding up.
     */
    private fun animateImageViewArrow(isOpen: Boolean) {
        when {
            isOpen -> view.imageView_arrow_time_expand.apply {
                animate()
                    .rotation(90f)
                    .start()
            }
            else -> view.imageView_arrow_time_expand.apply {
                animate()
                    .rotation(0f)
                    .start()
            }
        }
    }

    //region Methods
    fun getTime() = timePickerView.getTime()

    fun getTypeRestriction() = timePickerView.getTimeRestriction()

    /**
     * Restores both labels from the initial dates in the default style, undoing a previous
     * updatePickupTime or updateDropoffTime.
     */
    fun setInitialBookingTime() {
        initPickupTime()
        initDropoffTime()
    }

    /**
     * Shows only the pickup label, in bold, and removes the dropoff label. updateDropoffTime does
     * the reverse.
     */
    fun updatePickupTime(pickupTime: Date) {
        view.tv_dropoff_time.remove()
        view.tv_pickup_time.show()

        view.tv_pickup_time.text =
            String.format(context.getString(R.string.LABEL_START_AT), DateFormatter.formatTime(pickupTime, DateFormat.SHORT))
        view.tv_pickup_time.setBoldText()
        view.tv_pickup_time.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey))
    }

    fun updateDropoffTime(dropoffTime: Date) {
        view.tv_pickup_time.remove()
        view.tv_dropoff_time.show()

        view.tv_dropoff_time.text =
            String.format(context.getString(R.string.LABEL_ARRIVE_AT), DateFormatter.formatTime(dropoffTime, DateFormat.SHORT))
        view.tv_dropoff_time.setBoldText()
        view.tv_dropoff_time.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey))
    }

    fun expandView() {
        animateImageViewArrow(true)
        showTimePickerView()
    }

    fun reduceView() {
        animateImageViewArrow(false)
        hideTimePickerView()
    }
    //endregion

}
