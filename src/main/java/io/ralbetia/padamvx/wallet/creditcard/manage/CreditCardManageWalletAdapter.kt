/*
 * Binds each saved card through the shared wallet row holder, then wires the row's default toggle
 * and delete icon to the delegate, so the screen decides what setting a default or deleting a card
 * does.
 */
package io.ralbetia.padamvx.wallet.creditcard.manage

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletVH
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * The wallet rows, with the default toggle enabled on the other cards and a delete button on each.
 */
class CreditCardManageWalletAdapter(
    private val context: Activity,
    private val creditCards: List<PCreditCard>,
    private val listener: CreditCardWalletDelegate
) : RecyclerView.Adapter<CreditCardWalletVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardWalletVH =
        CreditCardWalletVH(context, LayoutInflater.from(context).inflate(R.layout.item_credit_card_wallet, parent, false))

    override fun getItemCount(): Int = creditCards.size

    override fun onBindViewHolder(holder: CreditCardWalletVH, position: Int) {
        val card = creditCards[position]
        // bindView runs first, so the controls set below come after whatever it sets.
        holder.bindView(card)
        val toggle = holder.itemView.findViewById<PUIButtonToggle>(R.id.check_favorite)
        // The default card's toggle is disabled, and every other toggle is re-enabled, because a
        // recycled row keeps the state from its previous card.
        if (card.isDefault) toggle.disable() else toggle.enable()
        // The click listener is reset on every bind, so a recycled row always reports the card it
        // now shows.
        toggle.setOnClickListener { listener.onCreditCardSetToDefault(card) }
        val delete = holder.itemView.findViewById<ImageView>(R.id.imageView_delete_card)
        delete.show()
        delete.setOnClickListener { listener.onDeleteCreditCardClicked(card) }
    }
}
