/*
 * Storage supplied by the app for the server-wide parameters and the current territory's
 * parameters. Ralbetia.init hands it to ParametersManager.
 */
package io.ralbetia.managers.parameters

import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters

interface ParametersDelegate {
    fun saveParameters(parameters: PServerParameters)
    fun saveCurrentTerritoryParameters(parameters: PTerritoryParameters)
}
