/*
 * Credits payment mode: pay reports success at once with the credit parameters, and setupView
 * fills view with a CreditWalletView that shows the wallet's credit balance and reports to
 * creditsListener.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.credits.views

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.wallet.credits.CreditWalletView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate

/**
 * Pays with the wallet's credits; the balance is checked by the backend when the booking is validated.
 */
class CreditsPaymentMode(private val context: Activity, private val wallet: PWallet, private val creditsListener: CreditsWalletDelegate) : PaymentMode {

    override var name: String = context.getString(R.string.LABEL_CREDITS)

    /**
     * The !! throws at construction if the drawable resource cannot be loaded.
     */
    override var icon: Drawable = context.getDrawable(R.drawable.ic_credits)!!

    /**
     * Assigned only by setupView; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var view: View

    /**
     * amount and failure are never used.
     */
    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (title: String, message: String) -> Unit) {
        success(SimplePaymentParams.credit)
    }

    override fun setupView(parent: ViewGroup) {
        view = CreditWalletView(context, parent, wallet.creditBalance, creditsListener).view
    }
}
