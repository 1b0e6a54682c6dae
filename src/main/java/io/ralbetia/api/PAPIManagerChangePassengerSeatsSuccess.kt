/*
 * Passes the callback a PBooking built from the reservation object, plus the message string.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class PAPIManagerChangePassengerSeatsSuccess(
        private val success: (PBooking, String) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(resp: JSONObject) {
        // message is read first, so if it is missing, JSONException is thrown before the
        // reservation is parsed.
        val reason: String = resp.getString("message")
        val reservationObj: JSONObject = resp.getJSONObject("reservation")
        success.invoke(PBooking(reservationObj), reason)
    }
}
