/*
 * Receives the new credit balance when the wallet amount changes.
 */
package io.ralbetia.interfaces

interface CreditWalletListenerDelegate {
    fun onCreditWalletChange(newAmount: Double)
}
