/*
 * On-board payment mode: pay succeeds at once with the on-board parameters, and setupView shows a
 * fixed explanatory text as the mode's only content.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode

/**
 * The ride is paid to the driver: nothing is charged here, the booking carries the on-board method.
 */
class OnBoardPaymentMode(private val context: Context) : PaymentMode {

    override var name: String = context.getString(R.string.LABEL_PAY_ON_BOARD)

    override var icon: Drawable = context.getDrawable(R.drawable.ic_pay_on_board)!!

    /**
     * Assigned only by setupView; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var view: View

    /**
     * amount and failure are never used.
     */
    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (title: String, message: String) -> Unit) {
        success(SimplePaymentParams.onboard)
    }

    override fun setupView(parent: ViewGroup) {
        // Inflated unattached so parent supplies the layout params, while the explicit addView
        // below does the attaching.
        view = LayoutInflater.from(context).inflate(R.layout.view_payment_mode_on_board, parent, false)
        view.findViewById<TextView>(R.id.tv_payment_on_board).text = context.getString(R.string.TEXT_PAY_ON_BOARD)
        // Clears the container so only this mode's view remains in it.
        parent.removeAllViews()
        parent.addView(view)
    }
}
