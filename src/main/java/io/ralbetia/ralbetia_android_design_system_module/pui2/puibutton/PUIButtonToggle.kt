/*
 * A SwitchCompat whose context is wrapped in the toggle theme, using the switchStyle attribute by
 * default, like a plain switch.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonToggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.switchStyle) :
    SwitchCompat(ContextThemeWrapper(context, R.style.RalbetiaUIKit2ButtonToggle), attrs, defStyleAttr)
