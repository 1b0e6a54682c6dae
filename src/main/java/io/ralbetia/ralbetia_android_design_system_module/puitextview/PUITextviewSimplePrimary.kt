/*
 * Gives a text view the primary variant of the simple style via a theme wrapper, while XML
 * attributes on the view still take precedence over it.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView

import io.ralbetia.ralbetia_android_design_system_module.R

class PUITextviewSimplePrimary @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(ContextThemeWrapper(context, R.style.RalbetiaUIKitTextviewSimplePrimary), attrs, defStyleAttr)
