/*
 * Builds payment parameters that carry only the method value, offers shared presets, and converts
 * string-keyed maps to JSONObject recursively.
 */
package io.ralbetia.models.frontend.payment

import java.util.HashMap

import org.json.JSONObject

class SimplePaymentParams(override var method: PaymentParams.Method) : PaymentParams {

    // Implements PaymentParams
    override var params: Map<String, Any> = formatData()

    /**
     * Runs once during construction, so reassigning method later does not update params.
     */
    private fun formatData(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["method"] = method.value
        return params
    }

    companion object {
        /**
         * These presets are shared, mutable instances, so changing one affects every caller that
         * uses it.
         */
        var credit = SimplePaymentParams(PaymentParams.Method.CREDIT)
        var onboard = SimplePaymentParams(PaymentParams.Method.ONBOARD)
        var free = SimplePaymentParams(PaymentParams.Method.FREE)
    }
}

fun Map<String, Any?>.toJson(): JSONObject {
    val json = JSONObject()

    for ((key, value) in this) {
        // Example: mapOf("a" to mapOf("b" to 1)) becomes {"a":{"b":1}}.
        if (value is Map<*, *>) {
            // Nested maps become nested JSON objects
            json.put(key, (value as Map<String, Any?>).toJson()) ?: json.put(key, value)
        } else {
            json.put(key, value)
        }
    }

    return json
}
