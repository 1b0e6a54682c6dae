/*
 * Holds one menu row and renders its node as a tinted icon and a label. bindView stores the node,
 * sets the view tag, text and icon, then installs a click handler. That handler marks the row
 * selected, bolds its label and reports the node to the listener. Selection lives in the row
 * view's isSelected flag, and setSelected and setDeselected change it together with the label
 * style.
 */
package io.ralbetia.padamvx.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.item_menu_navigation.view.*

class MenuNavigationVH(val container: View, private val listener: MenuNavigationListener) : RecyclerView.ViewHolder(container) {
    // Assigned by bindView; reading it before the first bind throws
    // UninitializedPropertyAccessException.
    lateinit var node: MenuNavigationNode

    private fun initNavigationItemText(itemName: String) {
        container.tv_menu_navigation_item.text = itemName
        container.tv_menu_navigation_item.textSize = 16f
    }

    private fun initNavigationItemIcon(itemIcon: Int) {
        val context = container.context
        var menuIcon = Toolbox.tint(context, itemIcon, R.color.colorPrimary)
        container.imageView_menu_navigation_item.setImageDrawable(menuIcon)
    }


    private fun manageOnClickMenuItem(node: MenuNavigationNode) {
        // A click only selects this row; deselecting the other rows is left to whoever handles the
        // listener call.
        container.setOnClickListener {
            selectItem()
            selectText()
            // adapterPosition is read at click time, so it gives the row's current position; the
            // clicked view is the container, whose tag bindView set.
            listener.onSelectedItem(node, adapterPosition, it.stringTag())
        }
    }

    private fun selectItem() {
        container.isSelected = true
    }

    private fun selectText() {
        container.tv_menu_navigation_item.setBoldText()
    }

    private fun deselectItem() {
        container.isSelected = false
    }

    private fun deselectText() {
        container.tv_menu_navigation_item.setDefaultStyle()
    }

    fun setDeselected() {
        deselectItem()
        deselectText()
    }

    fun setSelected() {
        selectText()
        selectItem()
    }

    fun isSelected(): Boolean {
        return container.isSelected
    }

    fun bindView(node: MenuNavigationNode) {
        this.node = node
        container.tag = Nodes.getMenuTag(node.name, container.context)
        val pageName = Nodes.getPageName(node.name, container.context)
        // The !! makes a node name that has no page name throw here.
        initNavigationItemText(pageName!!)
        initNavigationItemIcon(node.iconId)
        manageOnClickMenuItem(node)
    }
}
