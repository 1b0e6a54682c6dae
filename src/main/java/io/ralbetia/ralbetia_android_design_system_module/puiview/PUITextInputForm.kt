/*
 * Builds a Material text field in code: a TextInputLayout themed with the form style wraps a
 * TextInputEditText, and getView hands out the layout for a parent to add. setReference copies a
 * String property into the field once, then writes every edit back and calls action. Subclasses
 * such as PUIPasswordForm adjust inputField and inputLayout in their own init, which runs after
 * this one.
 */
package io.ralbetia.ralbetia_android_design_system_module.puiview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.ralbetia.ralbetia_android_design_system_module.R

import kotlin.reflect.KMutableProperty0

/**
 * A labelled text field built in code. action runs after each change of the text.
 */
open class PUITextInputForm(context: Context, private val action: () -> Unit) {

    protected val inputLayout = TextInputLayout(ContextThemeWrapper(context, R.style.RalbetiaUIKitTextInputForm))
    /**
     * Built from the layout's themed context so the field shares the form theme.
     */
    protected val inputField = TextInputEditText(inputLayout.context)

    init {
        inputLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inputLayout.addView(inputField, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setHint(hint: String?) {
        inputLayout.hint = hint
    }

    /**
     * Shows the property's value, then writes each change of the text back into it.
     */
    fun setReference(reference: KMutableProperty0<String>) {
        // The text is set before the watcher exists, so this initial fill neither writes back to
        // the property nor calls action.
        inputField.setText(reference.get())
        inputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // A null Editable is stored as an empty string.
                reference.set(text?.toString() ?: "")
                action()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun showErrorContent(error: String) {
        inputLayout.error = error
    }

    fun getInputField(): EditText = inputField

    fun getView(): View = inputLayout
}
