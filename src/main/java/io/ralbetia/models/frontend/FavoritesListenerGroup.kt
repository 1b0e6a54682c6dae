/*
 * Relays one favorite change signal to each subscriber fixed at construction, in the order they
 * were passed.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.FavoriteStateListenerDelegate

class FavoritesListenerGroup(vararg subscribers: FavoriteStateListenerDelegate) : FavoriteStateListenerDelegate {

    private val subscribers = subscribers

    override fun onFavoriteChanged() {
        for (subscriber in subscribers) {
            subscriber.onFavoriteChanged()
        }
    }
}
