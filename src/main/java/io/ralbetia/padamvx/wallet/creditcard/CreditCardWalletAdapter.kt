/*
 * Shows saved cards: each row is inflated from item_credit_card_wallet and filled by
 * CreditCardWalletVH.bindView, with no click handling set here.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R

class CreditCardWalletAdapter(
    private val context: Context,
    private val creditCards: List<PCreditCard>
) : RecyclerView.Adapter<CreditCardWalletVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardWalletVH =
        CreditCardWalletVH(context, LayoutInflater.from(context).inflate(R.layout.item_credit_card_wallet, parent, false))

    override fun getItemCount(): Int = creditCards.size

    /**
     * Binding is only bindView; the manage adapter reuses this holder and adds the toggle and
     * delete wiring.
     */
    override fun onBindViewHolder(holder: CreditCardWalletVH, position: Int) {
        holder.bindView(creditCards[position])
    }
}
