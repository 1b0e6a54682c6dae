/*
 * Shows ride-parameter text with an optional tinted icon on the left, chosen by the ride_param XML
 * attribute. During construction the init block reads that attribute's enum index and recycles the
 * TypedArray. DATE and SEAT then attach a colorText-tinted icon with padding from the elevation
 * dimension. Any other value, or a view with no attributes, stays plain text.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Every instance gets the RalbetiaUIKitRideParams style through this theme wrapper, whatever context
 * the caller passes in.
 */
class PUITextviewRideParams @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(
        ContextThemeWrapper(context, R.style.RalbetiaUIKitRideParams),
        attrs,
        defStyleAttr
    ) {


    init {
        initRideParam(attrs)
    }

    private fun initRideParam(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.PUITextviewRideParams, 0, 0)
            // An absent ride_param reads as 0, which selects the first RideParam constant.
            val param = RideParam.values()[ta.getInt(R.styleable.PUITextviewRideParams_ride_param, 0)]
            ta.recycle()
            when (param) {
                RideParam.DATE -> {
                    initRideParamDate()
                }
                RideParam.SEAT -> {
                    initRideParamSeat()
                }
                else -> {
                }
            }
        }
    }

    private fun initRideParamDate() {
        val drawable = PUIKitToolbox.tint(context, R.drawable.ralbetia_date, R.color.colorText)
        // setCompoundDrawables needs the drawable's bounds set beforehand, so they are set here to
        // its intrinsic size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        setCompoundDrawables(drawable, null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.elevation)
    }


    private fun initRideParamSeat() {
        val drawable = PUIKitToolbox.tint(context, R.drawable.ralbetia_passager, R.color.colorText)

        // This call sizes the drawable to its intrinsic bounds, so the setCompoundDrawables call
        // after it reuses those bounds.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        setCompoundDrawables(drawable, null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.elevation)
    }

}
