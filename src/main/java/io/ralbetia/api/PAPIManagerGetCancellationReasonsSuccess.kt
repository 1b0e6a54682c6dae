/*
 * Copies the cancellation_reasons array into a mutable list of strings, in array order, and hands
 * it to the callback; an empty array gives an empty list.
 */
package io.ralbetia.api

import org.json.JSONArray
import org.json.JSONObject

internal class PAPIManagerGetCancellationReasonsSuccess(
        private val success: (MutableList<String>) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        val jsonReasons: JSONArray = response.getJSONArray("cancellation_reasons")
        val reasons: MutableList<String> = mutableListOf()
        for (i in 0 until jsonReasons.length()) {
            // Each element must be a JSON string; a number or null fails the cast with
            // ClassCastException.
            reasons.add(jsonReasons[i] as String)
        }
        success.invoke(reasons)
    }
}
