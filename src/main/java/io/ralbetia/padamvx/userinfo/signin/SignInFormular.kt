/*
 * Holds the sign-in form state as two text-input items, email then password, kept in items for the
 * adapter to render. Each item is bound by property reference to email or password, so the typed
 * values land in those properties. isValid and setErrors both clear earlier errors first: one
 * checks for emptiness, the other copies server messages keyed "email" and "password" onto the
 * items.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.content.Context
import android.text.InputType

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError

import org.json.JSONObject

class SignInFormular(
        val context: Context) : Formular {

    override var title: String = "SignIn"
    /**
     * The order of insertion here is the order in which the fields are displayed.
     */
    override var items: ArrayList<FormularItem> = ArrayList()

    // region Form set up

    var email: String = ""
    var password: String = ""

    private val mEmailForm = FormularItem.textInput(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            context.getString(R.string.PLACEHOLDER_EMAIL),
            ::email)

    private val mPasswordForm = FormularItem.textInput(
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            context.getString(R.string.PLACEHOLDER_PASSWORD),
            ::password)

    /**
     * Property initializers and init blocks run in declaration order, so both items already exist
     * at this point.
     */
    init {
        items.add(mEmailForm)
        items.add(mPasswordForm)
    }

    // endregion

    // region Formular implementation

    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        // When errors is null, the fields stay cleared with no new message.
        errors?.let {
            mEmailForm.errorText = getError(errors, "email")
            mPasswordForm.errorText = getError(errors, "password")
        }
    }

    override fun isValid(): Boolean {
        clearAllFormErrorContent()
        return areNotEmpty()
    }

    private fun areNotEmpty(): Boolean {
        // No format check is done, so "a" and "b" pass.
        return email.isNotEmpty() && password.isNotEmpty()
    }

    // endregion
}
