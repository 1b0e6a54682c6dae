package io.ralbetia.api

import io.ralbetia.models.frontend.server.PClientServer

/**
 * Where the SDK finds its servers. Every URL is a setting; the other services default to the REST server.
 */
class RalbetiaGeneralParameters(
        var serverUrl: String,
        var googleApiUrl: String = serverUrl,
        var osrmUrl: String = serverUrl,
        var paylineUrl: String = serverUrl,
        var marketingUrl: String = serverUrl
) {
    var environment: PClientServer.Environment = PClientServer.Environment.DEBUG
}
