/*
 * Callbacks a wallet view raises to its host; each has an empty default, so implementers override
 * only what they handle.
 */
package io.ralbetia.padamvx.wallet.creditcard

import io.ralbetia.models.backend.PCreditCard

interface CreditCardWalletDelegate {
    fun onManageCreditCardClicked() {}
    fun onAddCreditCardClicked() {}
    fun onCreditCardSetToDefault(card: PCreditCard) {}
    fun onDeleteCreditCardClicked(card: PCreditCard) {}
}
