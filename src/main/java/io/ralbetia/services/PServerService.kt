/*
 * Manages which backend server is selected. The server list and the persisted choice come from the
 * optional storage, while the current server lives in the weakly held ServerDelegate. set persists
 * a non-default server or clears the stored one, makes it current, then calls logOut(false), so
 * every switch ends the session. While storage is null, lists are empty and nothing is stored or
 * loaded.
 */
package io.ralbetia.services

import io.ralbetia.interfaces.PServerStorage
import io.ralbetia.interfaces.ServerDelegate
import io.ralbetia.models.frontend.server.PServer
import java.lang.ref.WeakReference

class PServerService(serverDelegate: ServerDelegate, loginDelegate: PLoginService) {
    var storage : PServerStorage? = null
    private val serverDelegate: WeakReference<ServerDelegate> = WeakReference(serverDelegate)
    private val loginDelegate: WeakReference<PLoginService> = WeakReference(loginDelegate)

    fun getServers() : Array<PServer> {
        return this.storage?.servers ?: arrayOf()
    }

    fun getServerNames(): List<String> {
        return this.storage?.servers?.map { it.name } ?: emptyList()
    }

    fun getCurrentServer() : PServer {
        // Throws NullPointerException if the delegate has been collected, unlike the other
        // accessors, which fall back quietly.
        return this.serverDelegate.get()!!.server
    }

    fun setCurrentServer(value: PServer) {
        this.serverDelegate.get()?.server = value
    }

    fun set(server: PServer) {
        if(!isDefault(server)) {
            this.storage?.storeCurrentServer(server)
        } else {
            this.storage?.removeCurrentServer()
        }
        this.setCurrentServer(server)
        this.loginDelegate.get()?.logOut(false)
    }

    fun loadStoredServer() {
        this.storage?.loadCurrentServer()?.let {
            this.setCurrentServer(it)
        }
    }

    fun isThereAStoredServer(): Boolean {
        return this.storage?.loadCurrentServer() != null
    }

    fun getStoredServer() : PServer? {
        return this.storage?.loadCurrentServer()
    }

    fun setDefaultClient() {
        this.serverDelegate.get()?.run { this@PServerService.set(this.defaultServer) }
    }

    fun currentServerIsDefaultClient(): Boolean {
        return this.serverDelegate.get()?.run { this@PServerService.isDefault(this.server) } ?: false
    }

    fun isExisting(server: PServer) : Boolean {
        // Elvis binds tighter than >, so a null storage gives 0 and the result is false.
        return this.storage?.servers?.filter{ it.name == server.name}?.count() ?: 0 > 0
    }

    fun getServer(name: String): PServer? {
        // The first server with that name, or null when none matches.
        return this.getServers().filter { it.name == name }.getOrNull(0)
    }

    fun isDefault(server: PServer): Boolean {
        return server.name == this.serverDelegate.get()?.defaultServer?.name
    }
}
