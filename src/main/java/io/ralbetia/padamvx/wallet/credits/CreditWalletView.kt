/*
 * Builds the wallet's credits block: it inflates view_credit_wallet, makes it the only child of
 * parent, fills in the title, formatted balance and button label, and sends button taps to the
 * delegate.
 */
package io.ralbetia.padamvx.wallet.credits

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setUpperBoldText

/**
 * The credits block of the wallet: the balance and the button that opens the credits shop.
 */
class CreditWalletView(
    private val context: Activity,
    parent: ViewGroup,
    balance: Double,
    private val delegate: CreditsWalletDelegate
) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.view_credit_wallet, parent, false)

    init {
        // Views already in parent are removed first, so building the block again replaces it
        // rather than adding a second one.
        parent.removeAllViews()
        parent.addView(view)
        view.findViewById<TextView>(R.id.tv_credit_title).text = context.getString(R.string.LABEL_MY_CREDITS)
        view.findViewById<TextView>(R.id.tv_credit_title).setUpperBoldText()
        // The balance is turned into its Double string before formatting; for example, 12.5 is
        // passed as "12.5" with a euro sign.
        view.findViewById<TextView>(R.id.tv_credit_balance).text = Toolbox.formatPrice(balance.toString(), "€")
        view.findViewById<Button>(R.id.btn_buy_credits).text = context.getString(R.string.LABEL_ADD_CREDITS)
        view.findViewById<Button>(R.id.btn_buy_credits).setOnClickListener { delegate.onBuyCreditsClicked() }
    }
}
