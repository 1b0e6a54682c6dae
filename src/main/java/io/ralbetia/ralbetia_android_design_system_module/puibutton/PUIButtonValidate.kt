/*
 * All three constructors forward to PUIButtonPrimary unchanged; the one method keeps the flag and
 * the background in step.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary

/**
 * Older name of PUIButtonPrimary, with the disabled-but-clickable state settable from code.
 */
class PUIButtonValidate : PUIButtonPrimary {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * JvmName keeps this function's JVM name apart from setDisableButClickable, the setter
     * generated for the isDisableButClickable property, which would otherwise clash.
     */
    @JvmName("changeDisableButClickable")
    fun setDisableButClickable(disableButClickable: Boolean) {
        isDisableButClickable = disableButClickable
        // The background follows only this flag, not isEnabled, and is set directly instead of
        // through applyDisableStyle.
        setBackgroundResource(if (disableButClickable) R.drawable.ralbetia2_button_primary_disabled else R.drawable.ralbetia2_button_primary)
    }
}
