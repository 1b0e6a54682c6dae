/*
 * Receives the pack just tapped, already marked selected.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import io.ralbetia.models.frontend.payment.CreditsPack

interface CreditsShopDelegate {
    fun onCreditsPackSelected(pack: CreditsPack)
}
