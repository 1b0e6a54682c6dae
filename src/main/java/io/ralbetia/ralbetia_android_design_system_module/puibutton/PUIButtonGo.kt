/*
 * PUIButtonPrimary under another name: every constructor forwards unchanged and nothing is added.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary

class PUIButtonGo : PUIButtonPrimary {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
}
