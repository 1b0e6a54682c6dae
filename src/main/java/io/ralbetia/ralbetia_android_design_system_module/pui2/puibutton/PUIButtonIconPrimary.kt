/*
 * Primary icon button. It passes its own style to PUIButtonIcon, tints the icon white, and applies
 * the primary disabled background when XML sets `enabled` to false. This relies on the base having
 * read `isEnable` before this code runs.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonIconPrimary : PUIButtonIcon {
    /**
     * The code-only constructor leaves the icon untinted and never checks the disabled state.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary, null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary, attributeSet, 0){
        initView(attributeSet)
    }
    constructor(context: Context, attributeSet: AttributeSet,  defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary, attributeSet, defStyleAttr){
        initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs == null) return
        initIcon(R.color.ralbetiaColor2White)
        if (!isEnable) applyDisableStyle(R.drawable.ralbetia2_button_icon_primary_disabled)
    }
}
