/*
 * Parses the entire validate response as a PBooking and passes it to the callback; no other field
 * is read.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import org.json.JSONObject

internal class PAPIManagerChangeBookingValidateSuccess(
        private val success: (PBooking) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        val booking: PBooking = PBooking(response)
        success.invoke(booking)
    }
}
