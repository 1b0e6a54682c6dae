/*
 * Asked to sign the user out. It takes no arguments and returns nothing.
 */
package io.ralbetia.interfaces

interface LoginDelegate {
    fun logOut()
}
