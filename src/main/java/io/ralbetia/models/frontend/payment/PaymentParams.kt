/*
 * A payment method plus the key-value parameters sent with it; each Method carries a lower-case
 * string value.
 */
package io.ralbetia.models.frontend.payment

interface PaymentParams {
    var method: Method
    var params: Map<String, Any>

    enum class Method(val value: String) {
        CREDIT("credit"),
        ONBOARD("onboard"),
        FREE("free"),
        CARD("card")
    }
}
