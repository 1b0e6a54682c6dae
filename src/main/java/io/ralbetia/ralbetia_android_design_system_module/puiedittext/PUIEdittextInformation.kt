package io.ralbetia.ralbetia_android_design_system_module.puiedittext

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * The theme wrapper points editTextStyle at this field's own style.
 */
class PUIEdittextInformation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) :
    AppCompatEditText(ContextThemeWrapper(context, R.style.RalbetiaUIKitEdittextInformation), attrs, defStyleAttr)
