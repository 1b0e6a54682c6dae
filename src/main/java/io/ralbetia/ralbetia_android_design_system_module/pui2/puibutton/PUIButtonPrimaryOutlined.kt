/*
 * A PUIButton built with the primary outlined style; when it is inflated from XML, it switches to
 * the outlined disabled background if it is disabled or disabled but clickable.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIButtonPrimaryOutlined : PUIButton {
    /**
     * Buttons built from code skip initView, so they keep the normal background whatever their
     * state.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined, null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined, attributeSet, 0){
        initView(attributeSet)
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined, attributeSet, defStyleAttr){
        initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs == null) return
        if (!isEnabled || isDisableButClickable) applyDisableStyle(R.drawable.ralbetia2_button_primary_outlined_disabled)
    }
}
