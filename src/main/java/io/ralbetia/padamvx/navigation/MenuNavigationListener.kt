/*
 * Declares the callbacks for menu item, territory item and header clicks, each receiving a tag
 * string.
 */
package io.ralbetia.padamvx.navigation

import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode

interface MenuNavigationListener {

    fun onSelectedItem(node: MenuNavigationNode, selectedItemPosition: Int, fieldTag: String)

    fun onClickTerritoryItem(fieldTag: String)

    fun onClickHeader(fieldTag: String)

}
