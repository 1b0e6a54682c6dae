/*
 * Shows the credit packs as tiles with value and price; the selection lives on each CreditsPack,
 * and the adapter only shows it and sets it on tap.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

/**
 * One tile per pack; a tap marks the pack selected and hands it to the delegate, which clears the
 * others.
 */
class CreditsShopAdapter(
    private val context: Activity,
    private val creditsPacks: ArrayList<CreditsPack>,
    private val delegate: CreditsShopDelegate
) : RecyclerView.Adapter<CreditsShopAdapter.CreditsPackVH>() {

    class CreditsPackVH(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditsPackVH =
        CreditsPackVH(LayoutInflater.from(context).inflate(R.layout.item_credits_pack, parent, false))

    override fun getItemCount(): Int = creditsPacks.size

    override fun onBindViewHolder(holder: CreditsPackVH, position: Int) {
        val pack = creditsPacks[position]
        // LABEL_X_CREDITS_VALUE is a format string filled in with pack.value.
        holder.itemView.findViewById<TextView>(R.id.tv_credits_pack_value).text =
            context.getString(R.string.LABEL_X_CREDITS_VALUE).format(pack.value)
        holder.itemView.findViewById<TextView>(R.id.tv_credits_pack_price).text =
            Toolbox.formatPrice(pack.price.toString(), "€")
        // Selection is reapplied on every bind, so a tap's change appears only once the adapter is
        // notified and rebinds.
        holder.itemView.isSelected = pack.selected
        holder.itemView.setOnClickListener {
            // The pack is marked before the delegate call, so the delegate already sees it as
            // selected.
            pack.selected = true
            delegate.onCreditsPackSelected(pack)
        }
    }
}
