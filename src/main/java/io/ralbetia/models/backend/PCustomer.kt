/*
 * The signed-in customer: the PUser fields plus an id, a territory key and the marketing opt-in.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PUser
import org.json.JSONObject

class PCustomer(json: JSONObject = JSONObject()) : PUser(json) {
    val id: Int = int(json, "id")
    val territoryKey: String = string(json, "territory_key") ?: ""
    var optInMarket: Boolean = bool(json, "opt_in_market")
    /**
     * Null when both names are blank. With first name "Jo" and an empty last name, "Jo " trims to
     * "Jo".
     */
    val fullName: String? get() = "$firstName $lastName".trim().ifEmpty { null }
}
