/*
 * Builds a PCurrentBookingInfo from the whole response and passes it to the callback; no field is
 * read here.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PCurrentBookingInfo
import org.json.JSONObject

internal class PAPIManagerGetBookingLastUpdateSuccess(
        private val success: (PCurrentBookingInfo) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        val info: PCurrentBookingInfo = PCurrentBookingInfo(response)
        success.invoke(info)
    }
}
