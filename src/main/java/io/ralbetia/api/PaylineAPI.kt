/*
 * Calls card endpoints under "payline/" on parameters.paylineUrl through the shared PAPIManager,
 * so the customer's token goes with each request. Listing cards is a GET. Deleting, setting the
 * default and adding a card are POSTs whose replies return only their message.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.PaymentCard
import org.json.JSONArray
import org.json.JSONObject

/**
 * The card vault: the customer's saved cards.
 */
class PaylineAPI(private val api: PAPIManager, private val parameters: RalbetiaGeneralParameters) {

    fun getPaymentMethods(success: (List<PCreditCard>) -> Unit, failure: (String, Int) -> Unit) {
        call("get_payment_methods", null, {
            val array = it.optJSONArray("cards") ?: JSONArray()
            // A missing cards array gives an empty list.
            success((0 until array.length()).map { i -> PCreditCard(array.getJSONObject(i)) })
        }, failure)
    }

    fun deletePaymentMethod(id: Int, success: (String) -> Unit, failure: (String, Int) -> Unit) {
        call("delete_payment_method", JSONObject().put("id", id), { success(it.optString("message")) }, failure)
    }

    fun setDefaultMethod(id: Int, success: (String) -> Unit, failure: (String, Int) -> Unit) {
        call("set_default_method", JSONObject().put("id", id), { success(it.optString("message")) }, failure)
    }

    fun addCreditCard(number: String, expiration: String, securityCode: String, name: String?,
                      success: (String) -> Unit, failure: (String, Int) -> Unit) {
        // The body is whatever PaymentCard builds from the four values. name may be null.
        call("add_credit_card", PaymentCard(number, expiration, securityCode, name).json, { success(it.optString("message")) }, failure)
    }

    private fun call(path: String, body: JSONObject?, success: (JSONObject) -> Unit, failure: (String, Int) -> Unit) {
        // Drops the error detail and passes on only the message and code.
        api.callRalbetiaApi("payline/$path", body, success, { message, code, _ -> failure(message, code) }, parameters.paylineUrl)
    }
}
