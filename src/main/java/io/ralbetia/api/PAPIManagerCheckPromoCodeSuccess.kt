/*
 * Reads reduced_price and message from a promo-code response and passes both to the callback.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerCheckPromoCodeSuccess(
        private val success: (Float, String) -> Unit
) : Function1<JSONObject, Unit> {
    override fun invoke(response: JSONObject) {
        // Narrowing the double to Float loses precision beyond about seven significant digits.
        val price: Float = response.getDouble("reduced_price").toFloat()
        val status: String = response.getString("message")
        success.invoke(price, status)
    }
}
