/*
 * Contract for holding the current user, with sign-up, login, logout and profile refresh.
 */
package io.ralbetia.user

import io.ralbetia.models.frontend.PUser

interface PUserManager {
    var user: PUser
    fun signUp()
    fun logIn(email: String, password: String)
    fun logOut()
    fun refreshProfile(success: () -> Unit, failure: (String) -> Unit)
}
