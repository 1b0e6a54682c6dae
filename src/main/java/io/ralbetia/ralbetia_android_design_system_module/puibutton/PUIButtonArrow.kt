/*
 * A PUIButton that passes the arrow style from each of its three constructors, so buttons made in
 * code or XML get the same style.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButton

class PUIButtonArrow : PUIButton {
    constructor(context: Context) : super(context, R.style.RalbetiaUIKitButtonArrow)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKitButtonArrow, attributeSet)
    /**
     * The caller's defStyleAttr is passed through, while the style resource stays fixed.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKitButtonArrow, attributeSet, defStyleAttr)
}
