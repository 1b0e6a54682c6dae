/*
 * Holds a list of servers plus one current server, which may be absent when loaded.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.frontend.server.PServer

interface PServerStorage {

    val servers: Array<PServer>;
    fun store(server: PServer);
    fun remove(server: PServer);

    fun storeCurrentServer(server: PServer);
    fun loadCurrentServer(): PServer?;
    fun removeCurrentServer();
}
