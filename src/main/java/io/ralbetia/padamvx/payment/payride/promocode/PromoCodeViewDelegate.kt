/*
 * Callbacks a promo-code view calls to have a code checked or removed.
 */
package io.ralbetia.padamvx.payment.payride.promocode

import io.ralbetia.models.backend.PProposition

interface PromoCodeViewDelegate {
    fun checkPromoCode(bookingId: Int, propositions: List<PProposition>, promoCode: String)
    fun deletePromoCode(totalPrice: Float)
}
