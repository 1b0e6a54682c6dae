/*
 * Defines a payment backend that is passed between Android components as a Parcelable. Every
 * operation reports asynchronously through a success and a failure callback instead of returning a
 * value. One pay charges a newly entered card, which can optionally be saved, and the other
 * charges a stored card by id. setContext and onActivityResult default to doing nothing.
 */
package io.ralbetia.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams

interface PaymentProvider : Parcelable {
    var paymentInformationStringId: Int

    fun pay(
        amount: Int,
        card: PaymentCard,
        isToSave: Boolean,
        success: (PaymentParams) -> Unit,
        failure: (String, String) -> Unit
    )

    fun pay(
        amount: Int, cardId: Int,
        success: (PaymentParams) -> Unit,
        failure: (String, String) -> Unit
    )

    fun setDefaultCard(
        id: Int,
        success: (String) -> Unit,
        failure: (String, String) -> Unit
    )

    fun setContext(context: Activity) {}

    /**
     * The failure callbacks of getCards and add take an Int second argument, unlike the String
     * used by pay, setDefaultCard and deleteCard.
     */
    fun getCards(success: (List<PCreditCard>) -> Unit, failure: (String, Int) -> Unit)
    fun add(card: PaymentCard, success: (String) -> Unit, failure: (String, Int) -> Unit)
    fun deleteCard(
        id: Int,
        success: (String) -> Unit,
        failure: (String, String) -> Unit
    )

    fun onActivityResult(requestCode: Int, data: Intent?) {}
}
