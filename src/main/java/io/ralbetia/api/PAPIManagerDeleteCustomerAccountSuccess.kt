/*
 * Passes the response's message string to the callback; if message is missing, getString throws
 * JSONException.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerDeleteCustomerAccountSuccess(
        private val success: (String) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        val message: String = response.getString("message")
        success.invoke(message)
    }
}
