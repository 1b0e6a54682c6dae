/*
 * Receives login and logout events; the first-login callback is optional.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.frontend.PUser

interface LoginListenerDelegate {
    fun onUserLoggedIn(user: PUser);
    fun onUserFirstLogIn(optInMarket: Boolean) {}
    fun onUserLoggedOut();
}
