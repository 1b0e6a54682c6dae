/*
 * Builds the invoice panel. It inflates view_invoice, makes it the only child of the given parent,
 * then fills in a fixed title and the balance, formatted as a price with a euro sign.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class InvoiceView(private val context: Context, parent: ViewGroup, balanceValue: Double) {
    /**
     * Inflated with attachToRoot false, so the init block can attach the view itself after
     * clearing the parent.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_invoice, parent, false)

    init {
        // Removing every existing child first leaves this panel as the parent's only content.
        parent.removeAllViews()
        parent.addView(view)
        initView(balanceValue)
    }

    private fun initView(balanceValue: Double) {
        initTotalToPayTitle()
        initBalance(balanceValue)
    }

    private fun initTotalToPayTitle() {
        val title = view.findViewById<AppCompatTextView>(R.id.tv_total_to_pay_title)
        title.text = context.getString(R.string.LABEL_TOTAL_TO_PAY)
    }

    private fun initBalance(balanceValue: Double) {
        // The Double is turned into text before formatting: 12.5 is passed as "12.5", together
        // with the euro sign.
        val balance = Toolbox.formatPrice(balanceValue.toString(), "\u20ac")
        val amount = view.findViewById<AppCompatTextView>(R.id.tv_amount)

        amount.text = balance
    }

}
