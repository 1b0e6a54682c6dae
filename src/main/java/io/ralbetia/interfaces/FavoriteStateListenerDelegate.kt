/*
 * Notified, with no arguments, when the favorite state changes.
 */
package io.ralbetia.interfaces

interface FavoriteStateListenerDelegate {
    fun onFavoriteChanged()
}
