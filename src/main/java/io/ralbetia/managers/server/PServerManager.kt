/*
 * Holds one server description built from the configured server URL and lets callers change its
 * domain.
 */
package io.ralbetia.managers.server

import io.ralbetia.api.RalbetiaGeneralParameters
import io.ralbetia.models.frontend.server.PServer

class PServerManager(parameters: RalbetiaGeneralParameters) {

    /**
     * Server informations
     */
    var server = PServer(parameters.serverUrl)
        private set

    /**
     * Mutates the domain of the existing server object, so holders of that instance see the
     * change.
     */
    fun switch(serverDomain: String) {
        server.domain = serverDomain
    }
}
