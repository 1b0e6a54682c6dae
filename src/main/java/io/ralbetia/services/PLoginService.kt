/*
 * Keeps the API token in step with a private SharedPreferences file and with the SDK-wide
 * Ralbetia.user and userFavorites. Sign-in and sign-up both finish in logIn, which saves the
 * token, builds the customer and notifies the listeners; logOut undoes each of these steps. The
 * constructor restores a saved token, so isLogged is true at start-up whenever one was kept.
 */
package io.ralbetia.services

import android.content.Context
import io.ralbetia.Ralbetia
import io.ralbetia.api.PAPIManager
import io.ralbetia.interfaces.LoginDelegate
import io.ralbetia.interfaces.LoginListenerDelegate
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.frontend.LoginListenerGroup
import org.json.JSONObject

/**
 * Signs the customer in and out. The token is kept in the SDK's preferences across starts.
 */
class PLoginService(context: Context, private val api: PAPIManager) : LoginDelegate {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private var listeners = LoginListenerGroup()

    init {
        api.token = preferences.getString(TOKEN, null)
    }

    fun setLoginListeners(vararg subscribers: LoginListenerDelegate) {
        // Replaces the whole listener set; listeners set after a login miss its event.
        listeners = LoginListenerGroup(*subscribers)
    }

    /**
     * Only checks that a token is present; nothing asks the server.
     */
    fun isLogged(): Boolean = api.token != null

    fun signIn(email: String, password: String, success: (PCustomer) -> Unit, failure: (String, Int, JSONObject?) -> Unit) {
        // logIn runs first, so the token is saved and the listeners told before success sees the
        // customer.
        api.signIn(email, password, { success(logIn(it)) }, failure)
    }

    fun signUp(email: String, password: String, confirmPassword: String, firstname: String, lastname: String,
               phoneNumber: String, newsletters: Boolean, callback: (PCustomer) -> Unit, onError: (String, Int, JSONObject?) -> Unit) {
        api.signUp(email, password, confirmPassword, firstname, lastname, phoneNumber, newsletters, {
            // Only sign-up sends onUserFirstLogIn, and it comes before onUserLoggedIn from logIn.
            listeners.onUserFirstLogIn(newsletters)
            callback(logIn(it))
        }, onError)
    }

    /**
     * Refreshes the user and favorites; the popup, when the server sends one, is for the app to show.
     */
    fun getUserInfos(success: (PPopup?) -> Unit, failure: (String, Int) -> Unit) {
        api.getUserInfos({
            Ralbetia.user = PCustomer(it.optJSONObject("customer") ?: JSONObject())
            Ralbetia.userFavorites = PFavorites(it.optJSONObject("favorites") ?: JSONObject())
            // success gets null when the response has no popup object.
            success(it.optJSONObject("popup")?.let { popup -> PPopup(popup) })
        }, failure)
    }

    fun updateUser(firstName: String?, lastName: String?, email: String?, optInMarket: Boolean,
                   success: () -> Unit, failure: (String, Int, JSONObject?) -> Unit) {
        api.updateUser(firstName, lastName, email, optInMarket, {
            Ralbetia.user = it
            success()
        }, failure)
    }

    override fun logOut() {
        logOut(true)
    }

    /**
     * Forgets the session; the listeners hear of it when notify is true.
     */
    fun logOut(notify: Boolean) {
        api.token = null
        preferences.edit().remove(TOKEN).apply()
        Ralbetia.user = null
        // Favorites become an empty instance rather than null.
        Ralbetia.userFavorites = PFavorites()
        if (notify) listeners.onUserLoggedOut()
    }

    private fun logIn(response: JSONObject): PCustomer {
        // getString throws JSONException when the token is missing, before anything is saved or
        // announced.
        api.token = response.getString("token")
        preferences.edit().putString(TOKEN, api.token).apply()
        val customer = PCustomer(response.optJSONObject("customer") ?: JSONObject())
        Ralbetia.user = customer
        listeners.onUserLoggedIn(customer)
        return customer
    }

    companion object {
        /**
         * Renaming the file or the key loses saved sessions.
         */
        private const val PREFERENCES = "ralbetia_sdk"
        private const val TOKEN = "token"
    }
}
