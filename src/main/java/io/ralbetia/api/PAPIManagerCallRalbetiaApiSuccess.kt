/*
 * Wraps an API success callback so that the test manager's decrementAsyncCall runs first, then
 * passes the response through unchanged.
 */
package io.ralbetia.api

import io.ralbetia.Ralbetia
import org.json.JSONObject

internal class PAPIManagerCallRalbetiaApiSuccess(
        private val success: (JSONObject) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(res: JSONObject) {
        Ralbetia.testManager.decrementAsyncCall()
        success.invoke(res)
    }
}
