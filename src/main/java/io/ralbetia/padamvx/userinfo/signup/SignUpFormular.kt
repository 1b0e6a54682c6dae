/*
 * Holds the sign-up form's state in mutable properties and builds one FormularItem per property,
 * each given a reference to its property. The init block fills items in a fixed order: email,
 * passwords, names, phone, then the two checkboxes. isValid only checks that the text fields are
 * filled and the terms are accepted. areSamePasswords is a separate check that callers must run
 * themselves. setErrors puts server validation messages on the matching text fields.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.content.Context
import android.text.InputType
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class SignUpFormular(val context: Context) : Formular {

    override var title: String = "SignUp"
    override var items: ArrayList<FormularItem> = ArrayList()

    var email: String = ""
    var password: String = ""
    var confirmPassword = ""
    var firstName: String = ""
    var lastName: String = ""
    var phoneNumber: String = ""
    var isValidPhoneNumber: Boolean = false
    var termsOfUse: Boolean = false
    var marketOptIn: Boolean = false

    /**
     * The InputType constants are bit flags, so adding two that share no bits gives the same value
     * as OR-ing them.
     */
    private val mEmailForm = FormularItem.textInput(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, context.getString(R.string.PLACEHOLDER_EMAIL), this::email)
    private val mPasswordForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_PASSWORD), this::password)
    private val mConfirmedPasswordForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD), this::confirmPassword)
    /**
     * The hint is chosen once, when the object is built, so a later change to the server's
     * private-last-name setting does not update it.
     */
    private val mFirstNameForm = FormularItem.textInput(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS, getFirstNameHint(), this::firstName)
    private val mLastNameForm = FormularItem.textInput(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS, getLastNameHint(), this::lastName)
    private val mPhoneNumberForm = FormularItem.phoneNumberField(this::phoneNumber, this::isValidPhoneNumber)
    private val mTermsOfUseCheckBoxForm = FormularItem.checkbox(context.getString(R.string.TEXT_TERM_AND_CONDITIONS), this::termsOfUse, context.getString(R.string.ACTION_KNOWMORE), ParametersManager.serverParameters.contact.cvgUrl)
    /**
     * isOptional marks this checkbox as not required, and isValid never reads marketOptIn.
     */
    private val mMarketOptInCheckBoxForm = FormularItem.checkbox(String.format(context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT), "Sample Mobility"), this::marketOptIn, isOptional = true)

    init {
        items.add(mEmailForm)
        items.add(mPasswordForm)
        items.add(mConfirmedPasswordForm)
        items.add(mFirstNameForm)
        items.add(mLastNameForm)
        items.add(mPhoneNumberForm)
        items.add(mTermsOfUseCheckBoxForm)
        items.add(mMarketOptInCheckBoxForm)
    }

    private fun getFirstNameHint() : String {
        return if (hasPrivateLastName()) "Alias" else context.getString(R.string.PLACEHOLDER_FIRSTNAME)
    }
    private fun getLastNameHint() : String {
        return if (hasPrivateLastName()) "Nom (Privé)" else context.getString(R.string.PLACEHOLDER_LASTNAME)
    }

    /**
     * Reads a server-supplied flag; when it is set, both name fields use fixed hint strings
     * instead of the localized resources.
     */
    private fun hasPrivateLastName() : Boolean {
        return ParametersManager.serverParameters.userSettings.privateLastName.isEnable
    }

    /**
     * Errors are cleared first so messages from an earlier response do not linger; a null object
     * leaves every field without an error. Only the five text fields are mapped to server keys,
     * not the phone number or the checkboxes.
     */
    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        if (errors != null) {
            mEmailForm.errorText = getError(errors, "email")
            mPasswordForm.errorText = getError(errors, "password")
            mConfirmedPasswordForm.errorText = getError(errors, "confirmation_password")
            mFirstNameForm.errorText = getError(errors, "first_name")
            mLastNameForm.errorText = getError(errors, "last_name")
        }
    }


    /**
     * This does not compare the passwords or read isValidPhoneNumber. A value made only of spaces
     * counts as filled, since only an empty string fails.
     */
    override fun isValid(): Boolean {
        clearAllFormErrorContent()
        return this.areNotEmpty() && this.areTermsAccepted()
    }

    private fun areNotEmpty(): Boolean {
        return email.isNotEmpty() && password.isNotEmpty() && confirmPassword.isNotEmpty()
                && firstName.isNotEmpty() && lastName.isNotEmpty() && phoneNumber.isNotEmpty()
    }

    private fun areTermsAccepted(): Boolean {
        return termsOfUse
    }

    /**
     * For example, "abc" and "abd" give false. All other errors are cleared, and only the
     * confirmation field shows the mismatch message.
     */
    fun areSamePasswords() : Boolean {
        return if (password == confirmPassword) true
        else {
            clearAllFormErrorContent()
            mConfirmedPasswordForm.errorText = context.getString(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL)
            false
        }
    }
}
