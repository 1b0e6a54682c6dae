/*
 * Turns four EditText fields into one four-digit code entry. manageFields chains the fields: each
 * gets a text watcher that keeps one character and moves focus forward, and a key listener that
 * moves focus back on delete. After every text change it calls ready or notReady, depending on
 * whether all four fields hold text. checkFields is called separately to validate the digits, then
 * passes either the joined code or an error title and message to its callbacks.
 */
package io.ralbetia.padamvx.utils.phone

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class CodeVerificationFormManager(private val edt1: EditText,
                                  private val edt2: EditText,
                                  private val edt3: EditText,
                                  private val edt4: EditText) {
    /**
     * Each call adds new text watchers, so calling this more than once makes every callback fire
     * several times per edit.
     */
    fun manageFields(ready: () -> Unit, notReady: () -> Unit) {
        manageEditText(null, edt1, edt2, ready, notReady)
        manageEditText(edt1, edt2, edt3, ready, notReady)
        manageEditText(edt2, edt3, edt4, ready, notReady)
        manageEditText(edt3, edt4, null, ready, notReady)
    }

    private fun manageEditText(previous: EditText?, target: EditText, next: EditText?, ready: () -> Unit, notReady: () -> Unit) {
        manageInput(target, next, ready, notReady)
        manageKeyboard(previous, target)
    }

    private fun manageInput(target: EditText, next: EditText?, ready: () -> Unit, notReady: () -> Unit) {
        target.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keep only the last typed character in each field
                if (s.toString().length > 1) {
                    // Keeps the final character of the string, so "37" becomes "7". This setText
                    // fires onTextChanged again with length 1, and that pass moves focus and
                    // re-evaluates readiness.
                    target.setText(s?.get(s.length - 1).toString())
                    // Places the cursor after the single character, so the next keystroke appends
                    // and is again trimmed to the last one.
                    target.setSelection(1)
                }
                // For the fourth field next is null, so focus stays there once the code is
                // complete.
                if (s.toString().length == 1) next?.requestFocus()
                // Runs on deletions too, so clearing any field calls notReady.
                if (isNotEmptyFields()) ready() else notReady()
            }
        })
    }

    private fun manageKeyboard(previous: EditText?, target: EditText) {
        target.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key down moves back, so one press moves one field. Returning false still
                // lets the field handle the delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    previous?.requestFocus()
                }
                return false
            }
        })
    }

    /**
     * With fields "1", "2", "3", "4" the callback receives "1234".
     */
    fun checkFields(validFields: (String) -> Unit, invalidFields: (String, String) -> Unit) {
        if (isValidContent(edt1, edt2, edt3, edt4))
            validFields("${edt1.text}${edt2.text}${edt3.text}${edt4.text}")
        else
            invalidFields("Format non reconnu", "Le code de récupération doit être composé de 4 chiffres")
    }

    private fun isValidContent(vararg edt: EditText): Boolean {
        edt.forEach {
            // Only this case sets an error on the field; an empty or non-digit field fails without
            // one. The check stops at the first failing field.
            if (it.text.toString().length > 1) {
                it.error = "format invalide"
                return false
            }
            if (it.text.isEmpty() || !TextUtils.isDigitsOnly(it.text.toString())) return false
        }
        return true
    }

    /**
     * Checks presence only; digits are checked in isValidContent.
     */
    private fun isNotEmptyFields() = edt1.text.isNotEmpty() && edt2.text.isNotEmpty() && edt3.text.isNotEmpty() && edt4.text.isNotEmpty()
}
