/*
 * Ignores the response body entirely and calls the no-argument success callback.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerConfirmDriverDeviationSuccess(
        private val success: () -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        success.invoke()
    }
}
