/*
 * A saved payment card read from JSON: id, optional name, brand, last four digits, default flag
 * and expiry.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PCreditCard(json: JSONObject) : PModel(json) {
    val id: Int = int(json, "id")
    val name: String? = string(json, "name")
    val brand: String = string(json, "brand") ?: ""
    val lastFour: String = string(json, "last_four") ?: ""
    val isDefault: Boolean = bool(json, "is_default")
    /**
     * Kept as the server's text and not parsed into a date.
     */
    val expiratedDateFormatted: String = string(json, "expiration_date") ?: ""
}
