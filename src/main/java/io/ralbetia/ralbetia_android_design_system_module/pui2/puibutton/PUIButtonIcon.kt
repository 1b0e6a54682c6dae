/*
 * Base image button. It applies a style theme, reads icon opacity and an `enabled` flag from XML,
 * sets the icon's alpha, and installs press dimming. Subclasses then tint the icon with `initIcon`
 * and, when `isEnable` is false, call `applyDisableStyle`. With no attributes, none of this runs.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton

import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox.Companion.transformPercentageTo255

open class PUIButtonIcon : AppCompatImageButton {

    /**
     * A flag separate from View.isEnabled, set from XML, defaulting to true when attributes exist.
     * It gates only the press dimming and the subclasses' disabled style.
     */
    protected var isEnable: Boolean = false
    protected open fun applyDisableStyle(@DrawableRes backgroundResId: Int) {
        setBackgroundResource(backgroundResId)
        // Swaps the background and tints the current icon light grey in place.
        setImageDrawable(PUIKitToolbox.tint(context, drawable, R.color.colorGrayExtraLight))
    }

    @JvmOverloads
    constructor(context: Context,  style: Int, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(ContextThemeWrapper(context, style), attrs, defStyleAttr){
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs == null) return

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PUIButtonIcon, 0, 0)
        val opacity = typedArray.getFloat(R.styleable.PUIButtonIcon_iconOpacity, 1F)
        isEnable = typedArray.getBoolean(R.styleable.PUIButtonIcon_enabled, true)
        typedArray.recycle()

        // Opacity is a 0..1 fraction. Example: 0.4 gives 102 out of 255. An image drawable must
        // already be set by the style or layout at this point.
        drawable.alpha = opacity.transformPercentageTo255(1).toInt()
        manageOnPress()
    }

    protected fun initIcon(@ColorRes colorId: Int){
        // Tints the current icon in place and sets it again so the view refreshes.
        setImageDrawable(PUIKitToolbox.tint(context, drawable, colorId))
    }

    protected fun manageOnPress(){
        // Same press dimming as PUIButton, gated only by `isEnable`.
        this.setOnTouchListener { v, event ->
            if(!isEnable) return@setOnTouchListener false

            when(event.action){
                KeyEvent.ACTION_DOWN -> {
                    val typedValuePressed = TypedValue()
                    resources.getValue(R.dimen.base_color_opacity, typedValuePressed, true)
                    alpha = typedValuePressed.float
                }
                KeyEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val typedValueNotPressed = TypedValue()
                    resources.getValue(R.dimen.no_opacity, typedValueNotPressed, true)
                    alpha = typedValueNotPressed.float
                }
            }
            false
        }
    }
}
