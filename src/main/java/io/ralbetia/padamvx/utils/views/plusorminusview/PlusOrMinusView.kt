package io.ralbetia.padamvx.utils.views.plusorminusview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewRoundButton
import io.ralbetia.padamvx.R
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

/**
 * This view has 2 buttons: plus and minus.
 * You can set min and max value.
 * @param minValue the minimum value of the range
 * @param maxValue the maximum value of the range
 * @param currentValue the start current value
 * @param viewTag custom tag for the view. To identify the views appropriately that the callback was called from
 * @param listener nullable listener to manage callback to parent
 */
class PlusOrMinusView(
    context: Context,
    parent: ViewGroup,
    minValue: Int,
    maxValue: Int,
    private var currentValue: Int = 0,
    private val viewTag: String,
    private val listener: PlusOrMinusDelegate? = null
) {

    /**
     * Save view in this variable to have access for init another views upon this view
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_plus_or_minus, parent, false)

    /* Here we start initialisation of view */
    init {
        // The parent is emptied first, so it ends up holding only this view and any earlier
        // children are dropped.
        parent.removeAllViews()
        parent.addView(view)
        initCurrentValue(currentValue)
        initAddValueButton()
        initRemoveValueButton()
        // Buttons are only enabled or disabled here when the start value equals a bound; otherwise
        // both keep their state from the layout.
        manageValueButtons(minValue, maxValue)
    }

    /**
     * Init text view with set value as string
     * @param value - last value
     */
    private fun initCurrentValue(value: Int) {

        view.findViewById<TextView>(R.id.tv_number).text = value.toString()

    }

    /**
     * Init add value button with the text
     */
    private fun initAddValueButton() {
        view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).setText("+")
    }

    /**
     * Init remove value button with the text
     */
    private fun initRemoveValueButton() {
        view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).setText("-")
    }

    /**
     * Will manage "+" and "-" buttons depends on min and max value setting manage them on click
     * @param maxValue - max value available to set
     * @param minValue - min value available to set
     */
    private fun manageValueButtons(minValue: Int, maxValue: Int) {

        /**
         * Disable add button because we reach the maximum value
         */
        if (currentValue == maxValue) {
            view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).disable()
            view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).enable()
        }

        /**
         * Disable remove button because we reach the minimum value
         */
        if (currentValue == minValue) {
            // When minValue equals maxValue both checks match, and plus stays disabled.
            view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).disable()
            if (currentValue != maxValue) view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).enable()
        }

        manageRemoveSeats(minValue)

        manageAddSeats(maxValue)

    }

    /**
     * Manage check disable to add seats button upon max value
     * @param maxValue - max value available to set
     */
    private fun manageAddSeats(maxValue: Int) {
        view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).setOnClickListener {

            // The value is incremented before the bound check, so the listener gets the new value.
            // Example: max 3, value 2 gives 3 on screen and plus disabled.
            currentValue += 1

            if(currentValue <= maxValue) {
                view.findViewById<TextView>(R.id.tv_number).text = currentValue.toString()
            } else {
                view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).disable()
            }

            /**
             * Disable add button in case we reach max value
             */
            if (currentValue == maxValue) {
                view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).disable()
            }

            // After a step up there is always room to go down, so minus is re-enabled on every
            // plus click.
            view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).enable()

            // The listener runs after the view is updated. With no listener, clicks only change
            // this view.
            listener?.onPlusClicked(currentValue, viewTag)

        }
    }

    /**
     * Manage check disable to remove seats button upon min value
     * @param minValue - min value available to set
     */
    private fun manageRemoveSeats(minValue: Int) {
        view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).setOnClickListener {
            // This mirrors the plus handler: decrement first, then compare with minValue. Example:
            // min 0, value 1 gives 0 on screen and minus disabled.
            currentValue -= 1

            if(currentValue >= minValue) {
                view.findViewById<TextView>(R.id.tv_number).text = currentValue.toString()
            } else {
                view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).disable()
            }

            /**
             * Disable remove button in case we reach min value
             */
            if (currentValue == minValue) {
                view.findViewById<PUITextviewRoundButton>(R.id.btn_minus).disable()
            }

            view.findViewById<PUITextviewRoundButton>(R.id.btn_plus).enable()

            listener?.onMinusClicked(currentValue, viewTag)

        }
    }
}
