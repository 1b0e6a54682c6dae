/*
 * A popup's texts read from JSON: title, message, cancel label, and a link button's label and URL,
 * each null when absent.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PPopup(json: JSONObject) : PModel(json) {
    val title: String? = string(json, "title")
    val message: String? = string(json, "message")
    val cancelButtonTitle: String? = string(json, "cancel_button_title")
    val urlButtonTitle: String? = string(json, "url_button_title")
    val urlButtonLink: String? = string(json, "url_button_link")
}
