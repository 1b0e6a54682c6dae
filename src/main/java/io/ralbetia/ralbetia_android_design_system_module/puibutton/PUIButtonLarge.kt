/*
 * A PUIButton that passes the large style from each of its three constructors, so buttons built in
 * code or XML get the same style.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButton

class PUIButtonLarge : PUIButton {
    constructor(context: Context) : super(context, R.style.RalbetiaUIKitButtonLarge)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKitButtonLarge, attributeSet)
    /**
     * The caller's defStyleAttr is passed through, while the style resource stays fixed.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKitButtonLarge, attributeSet, defStyleAttr)
}
