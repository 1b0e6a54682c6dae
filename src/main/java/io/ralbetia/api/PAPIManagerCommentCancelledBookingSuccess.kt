/*
 * Passes the response's message string to the callback; if message is missing, getString throws
 * JSONException.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerCommentCancelledBookingSuccess(
        private val success: (String) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(resp: JSONObject) {
        val status: String = resp.getString("message")
        success.invoke(status)
    }
}
