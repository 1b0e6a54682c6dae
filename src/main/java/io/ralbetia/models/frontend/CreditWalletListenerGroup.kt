/*
 * Fans each credit wallet change out to every delegate given at construction, in the order passed,
 * with the same amount.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.CreditWalletListenerDelegate

class CreditWalletListenerGroup(vararg subscribers: CreditWalletListenerDelegate) : CreditWalletListenerDelegate {

    private val subscribers = subscribers

    // Implemented methods
    override fun onCreditWalletChange(newAmount: Double) {
        for (delegate in subscribers) {
            delegate.onCreditWalletChange(newAmount)
        }
    }
}
