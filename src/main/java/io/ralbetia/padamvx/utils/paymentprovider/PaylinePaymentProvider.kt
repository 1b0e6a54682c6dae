package io.ralbetia.padamvx.utils.paymentprovider

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import io.ralbetia.Ralbetia
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.padamvx.R

/**
 * A payment provider using Payline API internally as payment service.
 */
class PaylinePaymentProvider : PaymentProvider{

    /**
     * String resource shown to describe the card payment information.
     */
    override var paymentInformationStringId = R.string.LABEL_CB_INFO


    override fun setContext(context: Activity) {
        super.setContext(context)
    }

    override fun getCards(success: (List<PCreditCard>) -> Unit,
                          failure: (String, Int) -> Unit) {
        Ralbetia.getPaylineAPI().getPaymentMethods(success, failure)
    }

    override fun deleteCard(id : Int,
                            success: (String) -> Unit,
                            failure: (String, String) -> Unit) {
        // The failure types are the interface's (title, message): the API error message is the
        // message, with no title.
        Ralbetia.getPaylineAPI().deletePaymentMethod(id, success,  failure = {error, errorCode -> failure("", error)})
    }

    override fun setDefaultCard(id: Int, success: (String) -> Unit, failure: (String, String) -> Unit) {
        // Failure is mapped as in deleteCard: no title, API message second.
        Ralbetia.getPaylineAPI().setDefaultMethod(id, success, failure = {error, errorCode -> failure("", error)})
    }

    override fun add(card : PaymentCard,
                     success: (String) -> Unit,
                     failure: (String, Int) -> Unit) {
        Ralbetia.getPaylineAPI().addCreditCard(card.number, card.expiration,
                card.securityCode, card.name, success, failure)
    }

    override fun  pay(amount : Int,
            card: PaymentCard,
            isToSave : Boolean,
            success: (paymentParams: PaymentParams) -> Unit,
            failure: (String, String) -> Unit){
        // No network call is made; success fires at once with params carrying the card and save
        // flag.
        // Both pay overloads take the interface's failure type, (String, String).
        success.invoke(PaylinePaymentParams(card = card, isToSave = isToSave))
    }

    override fun  pay(amount : Int,
                      cardId: Int,
                      success: (paymentParams: PaymentParams) -> Unit,
                      failure: (String, String) -> Unit){
        // Same as above, but the params reference a stored card by id.
        success.invoke(PaylinePaymentParams(cardId = cardId))
    }

    /**
     * No file descriptors are parcelled.
     */
    override fun describeContents() = 0

    override fun onActivityResult(requestCode: Int, data : Intent?) {
    }

    /**
     * Nothing is written, so a parcelled provider comes back as a fresh default instance.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    /**
     * Recreation ignores the parcel contents and always builds a new provider.
     */
    companion object CREATOR : Parcelable.Creator<PaylinePaymentProvider> {
        override fun createFromParcel(parcel: Parcel): PaylinePaymentProvider {
            return PaylinePaymentProvider()
        }

        override fun newArray(size: Int): Array<PaylinePaymentProvider?> {
            return arrayOfNulls(size)
        }
    }


}
