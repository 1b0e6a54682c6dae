/*
 * Receives the tap on the credits block's buy button.
 */
package io.ralbetia.padamvx.wallet.credits

interface CreditsWalletDelegate {
    fun onBuyCreditsClicked()
}
