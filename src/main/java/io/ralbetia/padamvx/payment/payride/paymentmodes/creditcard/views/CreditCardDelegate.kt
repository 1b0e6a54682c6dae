/*
 * Receives the PCreditCard the user selected.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import io.ralbetia.models.backend.PCreditCard

interface CreditCardDelegate {
    fun onCreditCardSelected(card: PCreditCard)
}
