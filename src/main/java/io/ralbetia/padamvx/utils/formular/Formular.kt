/*
 * Describes a form as an ordered list of items with a title, a validity check, and a way to apply
 * errors given as JSON. The companion keys name the JSON fields those errors are read from.
 */
package io.ralbetia.padamvx.utils.formular

import org.json.JSONObject

interface Formular {
    var items: ArrayList<FormularItem>

    var title: String

    fun isValid(): Boolean

    fun setErrors(errors: JSONObject?)

    companion object {
        const val FORM_ERROR_KEY_PASSWORD = "password"
        const val FORM_ERROR_KEY_CONFIRMED_PASSWORD = "confirmation_password"
        const val FORM_ERROR_KEY_FIRST_NAME = "first_name"
        const val FORM_ERROR_KEY_LAST_NAME = "last_name"
        const val FORM_ERROR_KEY_EMAIL = "email"
        const val FORM_ERROR_KEY_PHONE_NUMBER = "phone_number"
        const val FORM_ERROR_KEY_NEW_PASSWORD_CONFIRMATION = "new_password_confirmation"
    }
}
