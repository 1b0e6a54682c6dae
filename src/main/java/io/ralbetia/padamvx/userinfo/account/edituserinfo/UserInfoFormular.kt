/*
 * Holds a form model with three text inputs: email, first name and last name. Each FormularItem is
 * given a reference to one of the public properties, so it can read and write that property. The
 * init block registers the items in display order: email, first name, then last name. setErrors
 * maps server error keys onto the matching items, and isValid only requires that all three
 * properties are non-empty.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

import android.content.Context
import android.text.InputType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class UserInfoFormular(context: Context) : Formular {

    override var title: String = "UserInfo"
    override var items: ArrayList<FormularItem> = arrayListOf()

    var email = ""
    private val mEmail = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        context.getString(R.string.PLACEHOLDER_EMAIL),
        this::email
    )

    var firstName = ""
    private val mFirstName = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        context.getString(R.string.PLACEHOLDER_FIRSTNAME),
        this::firstName
    )

    var lastName = ""
    private val mLastName = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        context.getString(R.string.PLACEHOLDER_LASTNAME),
        this::lastName
    )

    /**
     * The init block runs after the property initializers above it, so all three items already
     * exist when they are added.
     */
    init {
        items.add(mEmail)
        items.add(mFirstName)
        items.add(mLastName)
    }

    /**
     * Old errors are cleared first, so a null errors object just resets all three fields.
     */
    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        errors?.apply {
            // The server keys are snake_case ("first_name", "last_name") and differ from the
            // property names.
            mEmail.errorText = getError(errors, "email")
            mFirstName.errorText = getError(errors, "first_name")
            mLastName.errorText = getError(errors, "last_name")
        }
    }

    override fun isValid(): Boolean {
        // isNotEmpty accepts whitespace-only input, for example "  " passes.
        return email.isNotEmpty() && firstName.isNotEmpty() && lastName.isNotEmpty()
    }
}
