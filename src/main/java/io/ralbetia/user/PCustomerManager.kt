/*
 * Implements PUserManager for customers, keeping the current user in a mutable property that
 * starts as a new PCustomer.
 */
package io.ralbetia.user

import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.frontend.PUser

class PCustomerManager : PUserManager {
    /**
     * Typed as PUser, so any PUser can replace the initial customer.
     */
    override var user: PUser = PCustomer()

    override fun signUp() {
        TODO("not implemented")
    }

    override fun logIn(email: String, password: String) {
        TODO("not implemented")
    }

    override fun logOut() {
        TODO("not implemented")
    }

    override fun refreshProfile(success: () -> Unit, failure: (String) -> Unit) {

    }
}
