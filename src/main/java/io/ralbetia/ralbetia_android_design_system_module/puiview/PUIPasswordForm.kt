package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.graphics.Typeface
import android.text.InputType

import com.google.android.material.textfield.TextInputLayout

class PUIPasswordForm(context: Context, action: () -> Unit) : PUITextInputForm(context, action) {

    init {
        inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The password input type switches to a monospace font; keep the form's own font.
        inputField.typeface = Typeface.DEFAULT
        inputLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
    }
}
