package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * All constructors wrap the context in RalbetiaUIKitRound, so the style applies both in code and in
 * XML.
 */
class PUITextviewRoundButton : TextView {

    // Called when the view is created programmatically from code, with the RalbetiaUIKitRound style
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), null, 0)

    // Called when the view is inflated from a layout.
    // This constructor is used if the view is defined within certain XML
    // file (layout fragment or activity).
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), attributeSet, 0)

    // This constructor is used if the view is defined within a certain XML file,
    // but also has a default style attribute.
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitRound), attributeSet, defStyle)

}
