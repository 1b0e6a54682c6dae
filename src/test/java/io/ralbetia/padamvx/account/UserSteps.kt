package io.ralbetia.padamvx.account

import android.app.Activity
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.reveal
import io.ralbetia.testsupport.AppDriver.settle

/** Steps shared by the account tests: the form fields and their errors. */
object UserSteps {
    private fun layout(root: Activity, hint: String): TextInputLayout? =
        reveal(root.window.decorView) { it is TextInputLayout && it.isShown && it.hint?.toString() == hint } as? TextInputLayout

    fun field(root: Activity, hint: String): EditText =
        layout(root, hint)?.editText ?: throw AssertionError("no field \"$hint\" in ${AppDriver.texts(root)}")

    fun type(root: Activity, hint: String, text: String) = field(root, hint).setText(text)

    /** The error shown under the form field [hint], once the form is redrawn. */
    fun errorOf(root: Activity, hint: String): String? { settle(); return layout(root, hint)?.error?.toString() }
}
