/*
 * Base text button for the design system. Each subclass passes a style resource, which is wrapped
 * in a ContextThemeWrapper. When XML attributes are present, the base reads
 * `isDisableButClickable` and installs a touch listener that dims the button while it is pressed.
 * Subclass constructors run after this, so they can read the flag to choose a disabled background.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIButton : AppCompatButton {

    /**
     * Read from XML. When true, the press dimming is skipped, but the button stays enabled and
     * still gets clicks.
     */
    protected var isDisableButClickable: Boolean = false
    protected open fun applyDisableStyle(@DrawableRes backgroundResId: Int) {
        setBackgroundResource(backgroundResId)
    }

    /**
     * This constructor skips initView, so no touch listener is set and the flag stays false.
     */
    constructor(context: Context, style: Int) :  super(ContextThemeWrapper(context, style), null, 0)
    constructor(context: Context, style: Int, attrs: AttributeSet?) : super(ContextThemeWrapper(context, style), attrs, 0) {
        initView(attrs)
    }
    constructor(context: Context, style: Int, attrs: AttributeSet?, defStyleAttr: Int) : super(ContextThemeWrapper(context, style), attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs == null) return

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PUIButton, 0, 0)
        isDisableButClickable = typedArray.getBoolean(R.styleable.PUIButton_isDisableButClickable, false)
        typedArray.recycle()
        manageOnPress()
    }

    protected fun manageOnPress(){
        // KeyEvent and MotionEvent share the same ACTION_DOWN and ACTION_UP values. The listener
        // always returns false, so normal click and pressed-state handling still run after the
        // alpha change.
        this.setOnTouchListener { v, event ->
            if(!isEnabled || isDisableButClickable) return@setOnTouchListener false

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
