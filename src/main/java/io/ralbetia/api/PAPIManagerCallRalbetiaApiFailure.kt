/*
 * Wraps an API failure callback so that the test manager's setAsyncError and decrementAsyncCall
 * run first, then forwards error, code and detail unchanged.
 */
package io.ralbetia.api

import io.ralbetia.Ralbetia
import org.json.JSONObject

internal class PAPIManagerCallRalbetiaApiFailure(
        private val failure: (String, Int, JSONObject?) -> Unit
) : Function3<String, Int, JSONObject?, Unit> {
    override fun invoke(error: String, code: Int, detail: JSONObject?) {
        Ralbetia.testManager.setAsyncError()
        Ralbetia.testManager.decrementAsyncCall()
        failure.invoke(error, code, detail)
    }
}
