/*
 * Primary text button. It passes its style to PUIButton and picks the primary disabled background.
 * The base constructor has already read `isDisableButClickable` and installed press dimming before
 * this code runs.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIButtonPrimary : PUIButton {
    /**
     * Without attributes, neither the base setup nor the disabled check runs.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonPrimary, null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonPrimary, attributeSet, 0){
        initView(attributeSet)
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonPrimary, attributeSet, defStyleAttr){
        initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs == null) return
        // `isEnabled` comes from the standard enabled attribute. Either case changes only the
        // background here.
        if (!isEnabled || isDisableButClickable) applyDisableStyle(R.drawable.ralbetia2_button_primary_disabled)
    }
}
