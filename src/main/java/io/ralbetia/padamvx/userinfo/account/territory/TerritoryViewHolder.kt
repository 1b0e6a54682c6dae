/*
 * Holds one territory row and turns each click into a toggle of the row's selected state. It
 * reports a selection to the delegate with the name, key and current adapterPosition, or else
 * reports a deselection.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_territory.view.*

class TerritoryViewHolder(private val container: View, private val listener: TerritorySelectionDelegate) : RecyclerView.ViewHolder(container) {

    val view: View
        get() = container

    // A territory's key may be null, as in manageClick and the delegate.
    fun bindView(territoryName: String, territoryKey: String?) {
        container.textView_name.text = territoryName
        manageClick(territoryName, territoryKey)
    }

    private fun manageClick(territoryName: String, territoryKey: String?) {
        // Each bind replaces the previous listener, so a click always reports the name and key
        // from the latest bind.
        container.setOnClickListener {
            val selected = !container.isSelected
            container.isSelected = selected
            if (selected)  {
                listener.itemSelected(territoryName, territoryKey, adapterPosition)
            } else listener.itemDeselected()
        }
    }
}
