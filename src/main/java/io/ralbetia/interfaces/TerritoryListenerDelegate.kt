/*
 * Receives the new territory's name and parameters when the current territory changes.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.backend.parameters.PTerritoryParameters

interface TerritoryListenerDelegate {
    fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters)
}
