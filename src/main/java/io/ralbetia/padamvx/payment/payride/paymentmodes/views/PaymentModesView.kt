/*
 * Builds the payment-mode list once from the current territory's payment features, then lets the
 * user pick one. Row taps from PaymentModeVH and from the small adapter come back into
 * onSelectedPaymentMode, which records the choice, swaps the full list for the small horizontal
 * row, sets up the chosen mode's content and forwards the choice to listener. Properties and init
 * run in declaration order, so view, recyclerModes and paymentModes already exist when init runs.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeSmallAdapter
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeVH
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views.CreditCardPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.credits.views.CreditsPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views.OnBoardPaymentMode
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate

/**
 * The payment modes the territory allows: credits and on board (not when buying credits) and bank card.
 * Before a choice they are listed in full rows; once one is chosen, a row of small icons sits above the
 * chosen mode's own view.
 */
class PaymentModesView(
        private val context: Activity,
        parent: ViewGroup,
        wallet: PWallet,
        provider: PaymentProvider,
        private val listener: PaymentModeViewDelegate,
        creditsListener: CreditsWalletDelegate?,
        isCreditsPurchase: Boolean = false,
        selectedPaymentMode: String? = null
) : PaymentModeViewDelegate {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_payment_modes, parent, false)
    private val recyclerModes = view.findViewById<RecyclerView>(R.id.recycler_payment_modes)

    /**
     * Stays null until a mode is picked, either by the user or automatically in init.
     */
    var selectedPaymentMode: PaymentMode? = null
        private set

    /**
     * The order here is the display order: credits, bank card, on board. It is never null despite
     * the nullable type.
     */
    val paymentModes: List<PaymentMode>? = ArrayList<PaymentMode>().apply {
        val features = ParametersManager.currentTerritoryParams.paymentFeatures
        // Credits also need a non-null creditsListener, which CreditsPaymentMode requires; without
        // one, credits are left out even when enabled.
        if (!isCreditsPurchase && features.credit.isEnable && creditsListener != null)
            add(CreditsPaymentMode(context, wallet, creditsListener))
        if (features.creditCard.isEnable) add(CreditCardPaymentMode(context, wallet, provider))
        if (!isCreditsPurchase && features.onBoard.isEnable) add(OnBoardPaymentMode(context))
    }

    init {
        parent.removeAllViews()
        parent.addView(view)
        val modes = paymentModes!!
        // A mode whose name matches selectedPaymentMode wins; otherwise a lone mode is picked. For
        // example, modes [credits, card] with no match give null and the full list, [card] alone
        // is selected directly, and an empty list shows an empty full list.
        val toSelect = modes.firstOrNull { it.name == selectedPaymentMode } ?: modes.singleOrNull()
        if (toSelect != null) onSelectedPaymentMode(toSelect) else showFullList(modes)
    }

    private fun showFullList(modes: List<PaymentMode>) {
        recyclerModes.layoutManager = LinearLayoutManager(context)
        recyclerModes.adapter = object : RecyclerView.Adapter<PaymentModeVH>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    PaymentModeVH(LayoutInflater.from(context).inflate(R.layout.item_payment_mode, parent, false), this@PaymentModesView)

            override fun getItemCount() = modes.size

            override fun onBindViewHolder(holder: PaymentModeVH, position: Int) = holder.bindView(modes[position])
        }
    }

    override fun onSelectedPaymentMode(mode: PaymentMode) {
        // Modes are compared by name: picking the current one again skips the rebuild, but the
        // listener is still told below.
        if (selectedPaymentMode?.name != mode.name) {
            selectedPaymentMode = mode
            recyclerModes.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerModes.adapter = PaymentModeSmallAdapter(context, mode, paymentModes!!, this)
            mode.setupView(view.findViewById(R.id.block_payment_mode_content))
        }
        listener.onSelectedPaymentMode(mode)
    }
}
