/*
 * Turns a list of menu nodes into RecyclerView rows and tracks which row is selected. Each holder
 * is kept in viewHolders when it is created, and the selection methods loop over that list rather
 * than over nodes, so only rows whose holders exist are affected. onBindViewHolder binds each node
 * to its holder. For the wallet row, when the territory enables credit, it also fills a credit tag
 * from creditsAmount. Holders report clicks straight to the listener, while goToFirst selects the
 * first holder and reports it itself.
 */
package io.ralbetia.padamvx.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.item_menu_navigation.view.*

class MenuNavigationAdapter(private val context: Context, private val nodes: ArrayList<MenuNavigationNode>, private val listener: MenuNavigationListener, var creditsAmount: Double) : RecyclerView.Adapter<MenuNavigationVH>() {


    // Holders are added here on creation and never removed; a recycled holder keeps its place in
    // the list but gets a new node when it is bound again.
    private val viewHolders = ArrayList<MenuNavigationVH>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuNavigationVH {
        return MenuNavigationVH(LayoutInflater.from(context).inflate(R.layout.item_menu_navigation, parent, false), listener).apply {
            viewHolders.add(this)
            // Only the first holder created starts selected; later ones leave the user's choice.
            if (viewHolders.size == 1) selectFirst()
        }
    }

    override fun getItemCount(): Int {
        return nodes.size
    }

    override fun onBindViewHolder(holder: MenuNavigationVH, position: Int) {
        val node = nodes[position]
        holder.bindView(node)
        if (holder.node.name == Nodes.MENU_WALLET && ParametersManager.currentTerritoryParams.paymentFeatures.credit.isEnable) {
            initCreditTag(holder.container)
        }
    }

    private fun initCreditTag(item: View) {
        val maxCreditAmount = Ralbetia.walletTool.maxCreditAmountToShow
        // An amount above the cap shows the cap followed by "+" instead of the formatted price.
        if (creditsAmount > maxCreditAmount) {
            item.tv_credits_tag.text = "$maxCreditAmount+"
        } else {
            item.tv_credits_tag.text = Toolbox.formatPrice(creditsAmount.toString())
        }
        item.tv_credits_tag.show()
    }

    // Returns the node of the first holder whose view is selected, or null when none is, for
    // example before any holder has been created.
    fun getCurrentNode(): MenuNavigationNode? {
        viewHolders.forEach {
            if (it.isSelected()) return it.node
        }
        return null
    }

    // Selects every holder bound to nodeName and deselects all others; if no holder matches, every
    // row ends up deselected.
    fun selectNode(nodeName: String) {
        viewHolders.forEach {
            if (it.node.name == nodeName) it.setSelected()
            else it.setDeselected()
        }
    }

    // The holder currently at position keeps whatever state it has; every other holder is
    // deselected.
    fun deselectAll(position: Int) {
        viewHolders.forEach {
            if (it.adapterPosition != position) it.setDeselected()
        }
    }

    fun selectFirst() {
        if (viewHolders.isNotEmpty()) {
            viewHolders.first().setSelected()
        }
    }

    // Unlike selectFirst, this also notifies the listener, with position 0 and the BOOK_A_RIDE
    // string as the tag; it does not deselect the other holders.
    fun goToFirst() {
        if (viewHolders.isNotEmpty()) {
            val currentNode = viewHolders.first().node

            viewHolders.first().setSelected()
            listener.onSelectedItem(currentNode, 0, context.getString(R.string.BOOK_A_RIDE))
        }
    }
}
