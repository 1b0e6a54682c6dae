/*
 * Adapts the three-argument failure signature to a two-argument callback; the detail object is
 * discarded.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerGetBookingLastUpdateFailure(
        private val failure: (String, Int) -> Unit
) : Function3<String, Int, JSONObject?, Unit> {
    override fun invoke(error: String, code: Int, detail: JSONObject?) {
        failure.invoke(error, code)
    }
}
