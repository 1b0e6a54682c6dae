/*
 * Converts a PaymentCard into Stripe card parameters, taking number and CVC as they are and
 * parsing the expiration string into month and year.
 */
package io.ralbetia.padamvx.utils.paymentprovider.extensions

import com.stripe.android.model.PaymentMethodCreateParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.utils.splitEach

// Expiration is either "MM/YY" or "MMYY"
fun PaymentCard.getStripePaymentMethodCard(): PaymentMethodCreateParams.Card {
    val builder = PaymentMethodCreateParams.Card.Builder()
    builder.setNumber(number)
    // For "08/26" the slash split gives month 8 and year 26; the year stays as written, and toInt
    // throws NumberFormatException on a non-numeric part.
    val expirationMonth = if (expiration.contains("/")) expiration.split("/")[0].toInt() else expiration.splitEach(2)[0].toInt()
    val expirationYear = if (expiration.contains("/")) expiration.split("/")[1].toInt() else expiration.splitEach(2)[1].toInt()
    builder.setExpiryMonth(expirationMonth)
    builder.setExpiryYear(expirationYear)
    builder.setCvc(securityCode)
    return builder.build()
}
