/*
 * Collects the three fields of a password change (current, new and confirmation) as a Formular
 * whose items write straight into this class's string properties. The calling code can check the
 * form locally with isValid, isValidPassword, areSamePasswords and isOneItemEmpty. Field errors
 * come from a server JSONObject through setErrors, or from the local mismatch check. clearForm
 * resets the values for reuse.
 */
package io.ralbetia.padamvx.userinfo.account.editpassword

import android.content.Context
import android.text.InputType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class UserEditPasswordFormular(
    val context: Context
) : Formular {
    override var title                      = "EditPassword"
    override var items: ArrayList<FormularItem> = arrayListOf()

    var currentPassword                     = ""
    var newPassword                         = ""
    var confirmedNewPassword                = ""

    /**
     * Each item is given a reference to its matching property, so the screen reads and writes
     * these strings through the item.
     */
    private val mCurrentPassword            = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_OLD_PASSWORD), ::currentPassword)
    private val mNewPassword                = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_NEW_PASSWORD), ::newPassword)
    private val mConfirmedNewPassword       = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_NEW_PASSWORD_CONFIRMATION), ::confirmedNewPassword)


    /**
     * This runs after the three items above are built, because Kotlin runs initializers in
     * declaration order. Moved above them, it would add uninitialized items.
     */
    init {
        items.add(mCurrentPassword)
        items.add(mNewPassword)
        items.add(mConfirmedNewPassword)
    }

    override fun isValid(): Boolean =
        currentPassword.isNotEmpty() && newPassword.isNotEmpty() && confirmedNewPassword.isNotEmpty()

    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        errors?.let {
            // The new password takes its own key, not the confirmation's.
            mCurrentPassword.errorText = getError(errors, "password")
            mNewPassword.errorText = getError(errors, "new_password")
            mConfirmedNewPassword.errorText = getError(errors, "confirmation_password")
        }
    }

    /**
     * This means at least eight characters: "abcdefg" (7) fails and "abcdefgh" (8) passes.
     */
    fun isValidPassword() : Boolean = (newPassword.length > 7)

    fun areSamePasswords() : Boolean {
        return if(newPassword == confirmedNewPassword){
            true
        }else{
            // This wipes any earlier server errors first, so only the mismatch message shows.
            clearAllFormErrorContent()
            mConfirmedNewPassword.errorText = context.getString(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL)
            false
        }
    }

    fun isOneItemEmpty() : Boolean = currentPassword.isEmpty() || newPassword.isEmpty() || confirmedNewPassword.isEmpty()

    /**
     * This resets only the values. Error texts on the items are left as they are.
     */
    fun clearForm(){
        currentPassword = ""
        newPassword = ""
        confirmedNewPassword = ""
    }

}
