/*
 * Reports the chosen payment mode; PaymentModesView both implements and forwards it.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

interface PaymentModeViewDelegate {
    fun onSelectedPaymentMode(mode: PaymentMode)
}
