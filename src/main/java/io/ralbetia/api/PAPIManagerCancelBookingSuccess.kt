/*
 * Turns a cancel-booking response into a PBooking, built from its nested reservation object, plus
 * the message string, and passes both to the callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class PAPIManagerCancelBookingSuccess(
        private val success: (PBooking, String) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(resp: JSONObject) {
        // getJSONObject throws JSONException if reservation is absent or not an object.
        val reservationObj: JSONObject = resp.getJSONObject("reservation")
        val booking: PBooking = PBooking(reservationObj)
        val reason: String = resp.getString("message")
        success.invoke(booking, reason)
    }
}
