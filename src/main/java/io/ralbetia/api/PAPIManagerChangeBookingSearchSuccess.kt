/*
 * Builds a PBooking and a list of PProposition from one response and passes both to the callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import org.json.JSONArray
import org.json.JSONObject

internal class PAPIManagerChangeBookingSearchSuccess(
        private val success: (PBooking, List<PProposition>) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        // The booking is parsed from the top-level response itself, not from a nested object.
        val booking: PBooking = PBooking(response)
        val array: JSONArray = response.getJSONArray("proposed_datetimes")
        val propositions: MutableList<PProposition> = mutableListOf()
        for (i in 0 until array.length()) {
            // Every element must be a JSON object, or the cast throws ClassCastException; an empty
            // proposed_datetimes array yields an empty list.
            val propItem: JSONObject = array.get(i) as JSONObject
            propositions.add(PProposition(propItem))
        }
        success.invoke(booking, propositions)
    }
}
