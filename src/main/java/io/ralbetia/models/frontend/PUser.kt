/*
 * Base person model read from JSON. Each missing text field becomes an empty string, and all four
 * fields can be changed.
 */
package io.ralbetia.models.frontend

import io.ralbetia.models.backend.string
import org.json.JSONObject

open class PUser(json: JSONObject = JSONObject()) : PModel(json) {
    var firstName: String = string(json, "first_name") ?: ""
    var lastName: String = string(json, "last_name") ?: ""
    var email: String = string(json, "email") ?: ""
    var phoneNumber: String = string(json, "phone_number") ?: ""
}
