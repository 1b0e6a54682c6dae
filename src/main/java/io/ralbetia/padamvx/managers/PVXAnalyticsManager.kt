/*
 * Extends the shared analytics manager with fixed screen and view names, and forwards territory
 * changes to every provider it was built with.
 */
package io.ralbetia.padamvx.managers

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider
import io.ralbetia.models.backend.parameters.PTerritoryParameters

class PVXAnalyticsManager(vararg providers: PAnalyticsProvider) : PAnalyticsManager(*providers) {
    enum class Screen(val content: String) {
        HOME("Home"),
        MENU("Menu"),
        SEARCH_RIDE("Search-Ride"),
        PROPOSITIONS("Propositions"),
        MY_RIDE("My-Ride"),
        ACCOUNT("Account"),
        PAYMENT("Payment"),
        PASSENGERS("Passengers"),
        DATE_TIME("Date-Time"),
        SIGN_IN("Sign-In"),
        SIGN_UP("Sign-Up"),
        SEARCH_ADDRESS("Search-Address");

        /**
         * Prefixes the label, so SEARCH_RIDE yields "screen_Search-Ride".
         */
        fun rawValue(): String {
            return "screen_$content"
        }
    }

    enum class View(val content: String) {
        CUSTOM_POPUP("Custom-Popup"),
        BANNER("Banner"),
        NATIVE_POPUP("Native-Popup"),
        CARD_BUS_STOP("Card-Bus-Stop"),
        STANDARD_POPUP("Standard-Popup"),
        CARD_RATING("Card-Rating"),
        MENU_EDIT_RIDE("Menu-Edit-Ride");

        /**
         * Follows the same pattern with a "view_" prefix, so STANDARD_POPUP gives
         * "view_Standard-Popup".
         */
        fun rawValue(): String {
            return "view_$content"
        }
    }

    /**
     * Only the territory name and the inherited brandIdentity reach the providers;
     * currentTerritoryParameters is not used here.
     */
    override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
        providers.forEach { it.setTerritoryIdentity(territoryName, brandIdentity) }
    }
}
