/*
 * Broadcasts login events to a fixed set of delegates given at construction. Each of the three
 * callbacks loops over them in order and forwards its argument unchanged, so the group can stand
 * wherever one delegate is expected.
 */
package io.ralbetia.models.frontend

import io.ralbetia.interfaces.LoginListenerDelegate

class LoginListenerGroup(vararg subscribers: LoginListenerDelegate) : LoginListenerDelegate {

    private val subscribers = subscribers

    // Implements LoginListenerDelegate
    override fun onUserLoggedIn(user: PUser) {
        for (delegate in subscribers) {
            delegate.onUserLoggedIn(user)
        }
    }
    override fun onUserFirstLogIn(optInMarket: Boolean) {
        for (delegate in subscribers) {
            delegate.onUserFirstLogIn(optInMarket)
        }
    }
    override fun onUserLoggedOut() {
        for (delegate in subscribers) {
            delegate.onUserLoggedOut()
        }
    }
}
