/*
 * Text button with an icon, built on AppCompatButton directly, so it has no press dimming or
 * disabled handling. Every constructor applies its style theme and then tints the left compound
 * drawable black.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonIconText : AppCompatButton {
    constructor(context: Context) :  super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2ButtonIconText), null, 0){
        initIcon()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2ButtonIconText), attributeSet, 0){
        initIcon()
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKit2ButtonIconText), attributeSet, defStyleAttr){
        initIcon()
    }

    private fun initIcon(){
        // Index 0 is the left drawable, which the style or layout must supply in every case,
        // because the code-only constructor also runs this. Passing null for the other three sides
        // removes any top, right or bottom drawables.
        setCompoundDrawables(PUIKitToolbox.tint(context, compoundDrawables[0], R.color.ralbetiaColor2Black), null, null, null)
    }

}
