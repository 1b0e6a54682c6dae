/*
 * Renders a tag label with a tinted icon on the left. The icon is either a preset picked by the
 * type attribute or a custom drawable from the drawable attribute. Construction reads type,
 * drawable and drawableColor, resolves iconTint, runs the type's preset, then lets a custom
 * drawable replace it. Every assignment to icon, whether from a preset or from a caller, goes
 * through setDrawable.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * The RalbetiaUIKitTag style is applied through the theme wrapper for every constructor.
 */
class PUITextviewTag @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitTag), attrs, defStyleAttr) {

    var icon: Drawable? = null
        set(value) {
            setDrawable(value!!)
            field = value
        }
    var iconTint: Int = 0

    init {
        initTagType(attrs)
        // Runs after initTagType, so the attribute-derived tint applies only to icons created
        // during construction. Afterwards the field holds colorText.
        iconTint = R.color.colorText //Default icon color
    }

    private fun initTagType(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.PUITextviewTag, 0, 0)
            // An absent type reads as 0, which is NONE and falls into the empty else branch, so
            // the tag gets no preset icon.
            val type = TagType.values()[ta.getInt(R.styleable.PUITextviewTag_type, 0)]
            val drawable = ta.getDrawable(R.styleable.PUITextviewTag_drawable)
            // iconTint is a colour resource id for PUIKitToolbox.tint. -1 marks drawableColor as
            // absent (or a literal colour, which has no id) and selects the fallback below.
            iconTint = ta.getResourceId(R.styleable.PUITextviewTag_drawableColor, -1)
            ta.recycle()

            if (iconTint == -1)
                iconTint = R.color.ralbetiaColor2White


            when (type) {
                TagType.DATE -> {
                    initDateTag()
                }
                TagType.PRICE -> {
                    initPriceTag()
                }
                TagType.TRAVEL_TIME -> {
                    initTravelTimeTag()
                }
                TagType.WALKING_TIME -> {
                    initWalkingTimeTag()
                }
                else -> {
                }
            }

            // Applied after the preset, so a custom drawable wins. For example, type date plus a
            // drawable shows the custom drawable, tinted with iconTint.
            if (drawable != null) {
                initDrawable(drawable)
            }

            if (icon != null)
                setDrawable(icon!!)
        }
    }

    private fun initDateTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_calendar, iconTint)
    }

    private fun initPriceTag() {

    }

    private fun initTravelTimeTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_travel_time, iconTint)
    }

    private fun initWalkingTimeTag() {
        icon = PUIKitToolbox.tint(context, R.drawable.ralbetia_ic_walking_time, iconTint)
    }

    private fun initDrawable(drawable: Drawable) {
        icon = PUIKitToolbox.tint(context, drawable, iconTint)
    }

    private fun setDrawable(drawable: Drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // The previous call has already sized the drawable to its intrinsic bounds, which this
        // call relies on.
        setCompoundDrawables(drawable, null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelOffset(R.dimen.abc_control_padding_material)
    }

}
