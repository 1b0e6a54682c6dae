/*
 * Exposes the active server, which can be changed, and the fixed default server. Ralbetia
 * implements it.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.frontend.server.PServer

interface ServerDelegate {
    var server: PServer
    val defaultServer: PServer
}
