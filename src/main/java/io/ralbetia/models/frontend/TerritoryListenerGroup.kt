/*
 * Keeps a changeable list of territory listeners and forwards each territory change, with its name
 * and parameters, to them in the order they were added.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.models.backend.parameters.PTerritoryParameters

class TerritoryListenerGroup : TerritoryListenerDelegate {

    private val subscribers = arrayListOf<TerritoryListenerDelegate>()

    fun addSubscriber(subscriber: TerritoryListenerDelegate) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        subscribers.add(subscriber)
    }

    fun removeSubscriber(subscriber: TerritoryListenerDelegate) {
        // Removes only the first entry that matches by equals.
        subscribers.remove(subscriber)
    }

    // Implements TerritoryListenerDelegate Interface
    override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
        for (delegate in subscribers) {
            delegate.onTerritoryChange(territoryName, currentTerritoryParameters)
        }
    }
}
