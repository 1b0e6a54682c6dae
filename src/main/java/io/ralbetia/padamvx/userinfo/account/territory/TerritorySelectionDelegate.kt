/*
 * Callbacks from the territory list: row clicks and whether a filter found anything.
 */
package io.ralbetia.padamvx.userinfo.account.territory

interface TerritorySelectionDelegate {
    fun itemSelected(name: String, key : String?, position: Int)
    fun itemDeselected()
    fun itemsFounds()
    fun noItemFound()
}
