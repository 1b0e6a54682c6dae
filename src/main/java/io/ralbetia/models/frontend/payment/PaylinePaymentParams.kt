/*
 * Card payment parameters under method card: a new card with its save flag, a saved card id, or
 * both.
 */
package io.ralbetia.models.frontend.payment

class PaylinePaymentParams(card: PaymentCard? = null, isToSave: Boolean = false, cardId: Int? = null) : PaymentParams {
    override var method = PaymentParams.Method.CARD
    /**
     * Built once from the constructor arguments, so setting method later does not rewrite this
     * map. With neither a card nor an id, the map holds only the method.
     */
    override var params: Map<String, Any> = HashMap<String, Any>().apply {
        put("method", method.value)
        card?.let { put("card", it.json); put("is_to_save", isToSave) }
        cardId?.let { put("card_id", it) }
    }
}
