/*
 * Holds the credit balance and tells subscribers of each change; getCustomerWallet chains the
 * server balance into the provider's card request and joins both into one PWallet.
 */
package io.ralbetia.tools

import io.ralbetia.api.PAPIManager
import io.ralbetia.interfaces.CreditWalletListenerDelegate
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.CreditWalletListenerGroup

/**
 * The customer's wallet: the credit balance from the server, the saved cards from the payment provider.
 */
class WalletTool(private val api: PAPIManager) {

    /**
     * Starts at 0.0 and changes only through updateCreditWalletAmount.
     */
    var creditBalance: Double = 0.0
        private set
    val maxCreditAmountToShow: Int = 99
    private var subscribers = CreditWalletListenerGroup()

    fun setCreditWalletSubscribers(vararg subscribers: CreditWalletListenerDelegate) {
        this.subscribers = CreditWalletListenerGroup(*subscribers)
    }

    fun updateCreditWalletAmount(amount: Double) {
        creditBalance = amount
        subscribers.onCreditWalletChange(amount)
    }

    fun getCustomerWallet(provider: PaymentProvider, success: (PWallet) -> Unit, failure: (String, Int) -> Unit) {
        api.getCustomerWallet({ balance ->
            updateCreditWalletAmount(balance)
            // The balance is already stored and broadcast even when the card request then fails.
            provider.getCards({ cards -> success(PWallet(balance, cards)) }, failure)
        }, failure)
    }
}
