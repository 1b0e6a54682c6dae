/*
 * Holds card details and builds the request JSON from them.
 */
package io.ralbetia.models.frontend.payment

import org.json.JSONObject

data class PaymentCard(var number: String, var expiration: String, var securityCode: String, var name: String? = null){

    val json: JSONObject
        get() {
            // A fresh object is built on each access, so it reflects the current var values.
            val json = JSONObject()

            json.put("card_number", number)
            json.put("expiration_date", expiration)
            json.put("security_code", securityCode)

            // The name key is left out entirely when name is null.
            name?.let { json.put("name", name) }

            return json
        }
}
