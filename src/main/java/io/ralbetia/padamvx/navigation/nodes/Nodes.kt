/*
 * Builds one navigation node per screen of the app and maps string keys to those nodes, to menu
 * tags and to page titles. Each key constant is passed into the node built for it. getNodeFor,
 * getMenuTag and getPageName all switch on the same key strings, so one key ties together a node,
 * an optional menu tag and a title. The nodes are companion vals created once and shared, so every
 * lookup for a key returns the same instance. Menu entries also carry a drawable icon; fragment
 * and activity entries carry only their class and key.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.content.Context

import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.bookingsearch.autocomplete.SearchAutocompleteActivity
import io.ralbetia.padamvx.bookingsearch.dateandtime.SearchDateTimePickerActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.bookingsearch.mapsettings.MapSettingsActivity
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.padamvx.bookingvalidation.FreeRideActivity
import io.ralbetia.padamvx.contact.ContactFeedbackActivity
import io.ralbetia.padamvx.contact.ContactFragment
import io.ralbetia.padamvx.debug_settings.DebugSettingsActivity
import io.ralbetia.padamvx.map.assistancemap.HelpWebviewActivity
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.phoneverification.ValidatePhoneActivity
import io.ralbetia.padamvx.rideinfo.cancelledrides.CancelledRideDetailFragment
import io.ralbetia.padamvx.rideinfo.pastride.PastRideDetailFragment
import io.ralbetia.padamvx.rideinfo.rides.CancelledRidesFragment
import io.ralbetia.padamvx.rideinfo.rides.PastRidesFragment
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import io.ralbetia.padamvx.rideinfo.rides.RidesFragment
import io.ralbetia.padamvx.rideinfo.rides.UpcomingRidesFragment
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDatePropositionsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDateSearchActivity
import io.ralbetia.padamvx.userinfo.account.AccountFragment
import io.ralbetia.padamvx.userinfo.account.editfavorites.EditUserFavoritesActivity
import io.ralbetia.padamvx.userinfo.account.editpassword.EditUserPasswordActivity
import io.ralbetia.padamvx.userinfo.account.editphone.EditUserPhoneActivity
import io.ralbetia.padamvx.userinfo.account.edituserinfo.EditUserInfoActivity
import io.ralbetia.padamvx.userinfo.account.managedata.ManageUserDataActivity
import io.ralbetia.padamvx.userinfo.account.notificationsettings.NotificationSettingsActivity
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import io.ralbetia.padamvx.userinfo.signin.ForgotPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import io.ralbetia.padamvx.userinfo.signup.SignUpActivity
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationFullPageActivity
import io.ralbetia.padamvx.wallet.PurchaseCreditActivity
import io.ralbetia.padamvx.wallet.WalletFragment
import io.ralbetia.padamvx.wallet.creditcard.add.CreditCardAddWalletActivity
import io.ralbetia.padamvx.wallet.creditcard.manage.CreditCardManageWalletActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopPayActivity

/**
 * Holds no instance state: every key, node and lookup lives in the companion, so callers use
 * Nodes.getNodeFor and the fields without ever creating a Nodes.
 */
class Nodes {

    /**
     * The key strings below are compared by exact, case-sensitive equality in all three lookups.
     * Their values are all distinct, and this matters: if two values were equal, a when would
     * answer with whichever branch comes first.
     */
    companion object {
        /**
         * Private, unlike every other key, so code outside Nodes cannot name this constant. The
         * three lookups still accept its string value, and mapSearchPage is built with it.
         */
        private const val HOME_MAP = "Home_MAP"
        const val MENU_WALLET = "Menu_WALLET"
        const val MENU_CONTACT = "Menu_CONTACT"
        const val MENU_RIDES = "Menu_RIDES"
        const val FRAGMENT_UPCOMING_RIDES = "Fragment_UPCOMING_RIDES"
        const val FRAGMENT_PAST_RIDES = "Fragment_PAST_RIDES"
        const val FRAGMENT_PAST_DETAIL_RIDE = "Fragment_PAST_DETAIL_RIDE"
        const val FRAGMENT_CANCELLED_RIDES = "Fragment_CANCELLED_RIDES"
        const val FRAGMENT_CANCELLED_DETAIL_RIDE = "Fragment_CANCELLED_DETAIL_RIDE"
        const val FRAGMENT_ACCOUNT = "Fragment_ACCOUNT"
        const val ACTIVITY_EDIT_USER_DATA = "Activity_EDIT_USER_DATA"
        const val ACTIVITY_EDIT_USER_INFO = "Activity_EDIT_USER_INFO"
        const val ACTIVITY_ADD_CB = "Activity_ADD_CB"
        const val ACTIVITY_EDIT_PHONE = "Activity_EDIT_PHONE"
        const val ACTIVITY_EDIT_USER_PASSWORD = "Activity_EDIT_USER_PASSWORD"
        const val ACTIVITY_EDIT_FAVORITE = "Activity_EDIT_FAVORITE"
        const val ACTIVITY_NOTIFICATION_SETTINGS = "Activity_NOTIFICATION_SETTINGS"
        /**
         * Lookups compare this exact value, not the constant's name, so pass the constant itself
         * rather than a string assembled from the name.
         */
        const val ACTIVITY_TERRITORY_SELECTION = "Activty_TERRITORY_SELECTION"
        const val ACTIVITY_DATE_SELECTION = "Activity_DATE_SELECTION"
        const val ACTIVITY_MAP_SETTINGS = "Activity_MAP_SETTINGS"
        const val ACTIVITY_AUTOCOMPLETE = "Activity_AUTOCOMPLETE"
        const val ACTIVITY_SEATS_SELECTION = "Activity_SEATS_SELECTION"
        const val ACTIVITY_SIGN_UP = "Activity_SIGN_UP"
        const val ACTIVITY_SIGN_IN = "Activity_SIGN_IN"
        const val ACTIVITY_FORGOT_PASSWORD = "Activity_FORGOT_PASSWORD"
        const val ACTIVITY_HELP_WEBVIEW = "Activity_HELP_WEBVIEW"
        const val ACTIVITY_MANAGE_CB = "Activity_MANAGE_CB"
        const val ACTIVITY_SHOP_CREDITS = "Activity_SHOP_CREDITS"
        const val ACTIVITY_SHOP_CREDITS_PAY = "Activity_SHOP_CREDITS_PAY"
        const val ACTIVITY_PURCHASE_CREDIT = "Activity_PURCHASE_CREDIT"
        const val ACTIVITY_PAYRIDE = "Activity_PAYRIDE"
        const val ACTIVITY_FREERIDE = "Activity_FREERIDE"
        const val ACTIVITY_CURRENTRIDE = "Activity_CURRENTRIDE"
        const val ACTIVITY_MAIN = "Activity_MAIN"
        const val ACTIVITY_SPLASH = "Activity_SPLASH"
        const val ACTIVITY_NOTIFICATION_FULL_PAGE = "Activity_NOTIFICATION_FULL_PAGE"
        const val ACTIVITY_MODIFY_BOOKING = "Activity_MODIFY_BOOKING"
        const val ACTIVITY_MODIFY_BOOKING_PROPOSITIONS = "Activity_MODIFY_BOOKING_PROPOSITIONS"
        /**
         * Unlike most keys, this value is upper case throughout. Because matching is
         * case-sensitive, getNodeFor("Activity_DETAILRIDE") returns null, while
         * getNodeFor(ACTIVITY_DETAILRIDE) returns detailRidePage.
         */
        const val ACTIVITY_DETAILRIDE = "ACTIVITY_DETAILRIDE"
        const val ACTIVITY_VALIDATE_PHONE = "Activity_VALIDATE_PHONE"
        const val ACTIVITY_CONTACT_FEEDBACK = "Activity_CONTACT_FEEDBACK"
        const val ACTIVITY_DEEPLINK_MANAGER = "Activity_DEEPLINK_MANAGER"
        const val ACTIVITY_DEBUG_SETTINGS = "Activity_DEBUG_SETTINGS"


        /**
         * Menu entries take a third argument, a drawable resource id for the menu icon. The four
         * MenuNodes built here use exactly the four keys that getMenuTag answers for.
         */
        val mapSearchPage: MenuNavigationNode =
            MenuNodes(MapSearchFragment::class.java, HOME_MAP, R.drawable.ic_menu_book_a_ride)

        /**
         * Built as MenuNodes like the other menu entries, but declared as FragmentNavigationNode.
         * Code that reads this field therefore sees only the members of that type, not those of
         * MenuNavigationNode.
         */
        val menuWallet: FragmentNavigationNode =
            MenuNodes(
                WalletFragment::class.java,
                MENU_WALLET,
                R.drawable.ic_menu_wallet
            )

        val menuRides: MenuNavigationNode =
            MenuNodes(RidesFragment::class.java, MENU_RIDES, R.drawable.ic_menu_rides)
        val menuContact: MenuNavigationNode = MenuNodes(ContactFragment::class.java, MENU_CONTACT, R.drawable.ic_menu_contact)
        /**
         * Fragment entries pass only the fragment class and its key; no icon is attached.
         */
        val upcomingRides: FragmentNavigationNode =
            FragmentNodes(
                UpcomingRidesFragment::class.java,
                FRAGMENT_UPCOMING_RIDES
            )
        val pastRides: FragmentNavigationNode =
            FragmentNodes(
                PastRidesFragment::class.java,
                FRAGMENT_PAST_RIDES
            )
        /**
         * Detail fragments are separate nodes from their list fragments. Each has its own key, and
         * getPageName gives each its own title.
         */
        val pastDetailRide: FragmentNavigationNode = FragmentNodes(PastRideDetailFragment::class.java, FRAGMENT_PAST_DETAIL_RIDE)

        val cancelledRides: FragmentNavigationNode =
            FragmentNodes(
                CancelledRidesFragment::class.java,
                FRAGMENT_CANCELLED_RIDES
            )

        val cancelledDetailRide: FragmentNavigationNode = FragmentNodes(CancelledRideDetailFragment::class.java, FRAGMENT_CANCELLED_DETAIL_RIDE)

        val accountPage: FragmentNavigationNode = FragmentNodes(AccountFragment::class.java, FRAGMENT_ACCOUNT)

        /**
         * Activity entries pair an activity class with its key, the same shape as fragment entries
         * but typed ActivityNavigationNode.
         */
        val editUserInfoPage: ActivityNavigationNode = ActivityNodes(EditUserInfoActivity::class.java, ACTIVITY_EDIT_USER_INFO)
        val editPhonePage: ActivityNavigationNode = ActivityNodes(EditUserPhoneActivity::class.java, ACTIVITY_EDIT_PHONE)


        val editUserPasswordPage: ActivityNavigationNode =
            ActivityNodes(EditUserPasswordActivity::class.java, ACTIVITY_EDIT_USER_PASSWORD)

        val editUserFavoritePage: ActivityNavigationNode =
            ActivityNodes(EditUserFavoritesActivity::class.java, ACTIVITY_EDIT_FAVORITE)
        val notificationsSettingsPage: ActivityNavigationNode =
            ActivityNodes(NotificationSettingsActivity::class.java, ACTIVITY_NOTIFICATION_SETTINGS)

        /**
         * The field and class names speak of managing data, but the key is
         * ACTIVITY_EDIT_USER_DATA. getNodeFor(ACTIVITY_EDIT_USER_DATA) returns this node, and
         * getPageName maps that key to the data-management title.
         */
        val manageDataPage: ActivityNavigationNode = ActivityNodes(ManageUserDataActivity::class.java, ACTIVITY_EDIT_USER_DATA)
        val territorySelectionPage: ActivityNavigationNode =
            ActivityNodes(TerritorySelectionActivity::class.java, ACTIVITY_TERRITORY_SELECTION)

        val dateSelectionPage: ActivityNavigationNode =
            ActivityNodes(SearchDateTimePickerActivity::class.java, ACTIVITY_DATE_SELECTION)

        val seatsSelectionPage: ActivityNavigationNode =
            ActivityNodes(SeatActivity::class.java, ACTIVITY_SEATS_SELECTION)


        val mapSettingsPage: ActivityNavigationNode =
            ActivityNodes(MapSettingsActivity::class.java, ACTIVITY_MAP_SETTINGS)

        val autoCompletePage: ActivityNavigationNode =
            ActivityNodes(SearchAutocompleteActivity::class.java, ACTIVITY_AUTOCOMPLETE)

        val signUpPage: ActivityNavigationNode =
            ActivityNodes(SignUpActivity::class.java, ACTIVITY_SIGN_UP)


        val signInPage: ActivityNavigationNode =
            ActivityNodes(SignInActivity::class.java, ACTIVITY_SIGN_IN)

        val forgotPasswordPage: ActivityNavigationNode =
            ActivityNodes(ForgotPasswordActivity::class.java, ACTIVITY_FORGOT_PASSWORD)


        val purchaseCreditPage: ActivityNavigationNode =
            ActivityNodes(PurchaseCreditActivity::class.java, ACTIVITY_PURCHASE_CREDIT)

        val contactFeedbackPage: ActivityNavigationNode =
            ActivityNodes(ContactFeedbackActivity::class.java, ACTIVITY_CONTACT_FEEDBACK)

        /**
         * Both booking-change screens get their own node. getPageName gives this key and
         * ACTIVITY_MODIFY_BOOKING_PROPOSITIONS the same title.
         */
        val modifyBookingPage: ActivityNavigationNode =
            ActivityNodes(ChangeBookingDateSearchActivity::class.java, ACTIVITY_MODIFY_BOOKING)

        val modifyBookingPropositionsPage: ActivityNavigationNode =
            ActivityNodes(ChangeBookingDatePropositionsActivity::class.java,
                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS
            )

        val detailRidePage: ActivityNavigationNode =
            ActivityNodes(RideDetailsActivity::class.java, ACTIVITY_DETAILRIDE)

        val payrideFunnel: ActivityNavigationNode =
            ActivityNodes(PayRideActivity::class.java, ACTIVITY_PAYRIDE)

        val freeRideFunnel: ActivityNavigationNode =
            ActivityNodes(FreeRideActivity::class.java, ACTIVITY_FREERIDE)

        /**
         * Wraps UpcomingRideActivity under the key ACTIVITY_CURRENTRIDE. Look it up with that key,
         * since no constant is named after the class.
         */
        val currentrideFunnel: ActivityNavigationNode =
            ActivityNodes(UpcomingRideActivity::class.java, ACTIVITY_CURRENTRIDE)

        val mainPage: ActivityNavigationNode =
            ActivityNodes(MainActivity::class.java, ACTIVITY_MAIN)

        val splashPage: ActivityNavigationNode =
            ActivityNodes(SplashActivity::class.java, ACTIVITY_SPLASH)

        val notificationFullPage: ActivityNavigationNode =
            ActivityNodes(NotificationFullPageActivity::class.java, ACTIVITY_NOTIFICATION_FULL_PAGE)

        val helpWebViewPage: ActivityNavigationNode =
            ActivityNodes(HelpWebviewActivity::class.java, ACTIVITY_HELP_WEBVIEW)

        val validatePhonePage: ActivityNavigationNode =
            ActivityNodes(ValidatePhoneActivity::class.java, ACTIVITY_VALIDATE_PHONE)

        val debugSettingsPage: ActivityNavigationNode =
            ActivityNodes(DebugSettingsActivity::class.java, ACTIVITY_DEBUG_SETTINGS)

        val addCBPage: ActivityNavigationNode =
            ActivityNodes(CreditCardAddWalletActivity::class.java, ACTIVITY_ADD_CB)

        val manageCBPage: ActivityNavigationNode =
            ActivityNodes(CreditCardManageWalletActivity::class.java, ACTIVITY_MANAGE_CB)

        val shopCreditsPage: ActivityNavigationNode =
            ActivityNodes(CreditsShopActivity::class.java, ACTIVITY_SHOP_CREDITS)

        val shopCreditsPayPage: ActivityNavigationNode =
            ActivityNodes(
                CreditsShopPayActivity::class.java,
                ACTIVITY_SHOP_CREDITS_PAY
            )

        /**
         * The deeplink dispatcher is registered as an ordinary activity node, so getNodeFor
         * resolves it like any screen. getPageName gives it an empty title.
         */
        val deeplinkManager: ActivityNavigationNode =
            ActivityNodes(DeeplinkDispatcher::class.java, ACTIVITY_DEEPLINK_MANAGER)

        /**
         * Returns the shared node built with the given key, or null for any string that is not one
         * of the keys above, including the empty string. Every key constant in this class has a
         * branch, and each branch returns the node constructed with that same key. When adding a
         * screen, declare the key, build the node and add a branch here, or the lookup returns
         * null.
         */
        fun getNodeFor(name: String): NavigationNode? {
            return when (name) {

                // Branch order carries no meaning because all keys are distinct; new branches can
                // go anywhere before else.
                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS ->
                    modifyBookingPropositionsPage

                ACTIVITY_DEEPLINK_MANAGER ->
                    deeplinkManager

                ACTIVITY_MAIN ->
                    mainPage

                ACTIVITY_SPLASH ->
                    splashPage

                ACTIVITY_VALIDATE_PHONE ->
                    validatePhonePage

                // Reachable only by the raw string value from outside this class, because HOME_MAP
                // is private.
                HOME_MAP ->
                    mapSearchPage

                MENU_WALLET ->
                    menuWallet

                MENU_RIDES ->
                    menuRides

                MENU_CONTACT ->
                    menuContact

                FRAGMENT_UPCOMING_RIDES ->
                    upcomingRides

                FRAGMENT_CANCELLED_RIDES ->
                    cancelledRides

                FRAGMENT_PAST_RIDES ->
                    pastRides

                FRAGMENT_PAST_DETAIL_RIDE ->
                    pastDetailRide

                FRAGMENT_CANCELLED_DETAIL_RIDE ->
                    cancelledDetailRide

                FRAGMENT_ACCOUNT ->
                    accountPage

                ACTIVITY_EDIT_USER_INFO ->
                    editUserInfoPage

                ACTIVITY_EDIT_PHONE ->
                    editPhonePage

                // The key and the returned field have different names; this pairing matches the
                // construction of manageDataPage.
                ACTIVITY_EDIT_USER_DATA ->
                    manageDataPage

                ACTIVITY_EDIT_USER_PASSWORD ->
                    editUserPasswordPage

                ACTIVITY_EDIT_FAVORITE ->
                    editUserFavoritePage

                ACTIVITY_TERRITORY_SELECTION ->
                    territorySelectionPage

                ACTIVITY_DATE_SELECTION ->
                    dateSelectionPage

                ACTIVITY_SIGN_IN ->
                    signInPage

                ACTIVITY_SIGN_UP ->
                    signUpPage

                ACTIVITY_FORGOT_PASSWORD ->
                    forgotPasswordPage

                ACTIVITY_PURCHASE_CREDIT ->
                    purchaseCreditPage

                ACTIVITY_CONTACT_FEEDBACK ->
                    contactFeedbackPage

                ACTIVITY_MODIFY_BOOKING ->
                    modifyBookingPage

                ACTIVITY_NOTIFICATION_SETTINGS ->
                    notificationsSettingsPage

                ACTIVITY_SEATS_SELECTION ->
                    seatsSelectionPage

                ACTIVITY_AUTOCOMPLETE ->
                    autoCompletePage

                ACTIVITY_MAP_SETTINGS ->
                    mapSettingsPage

                ACTIVITY_DETAILRIDE ->
                    detailRidePage

                ACTIVITY_PAYRIDE ->
                    payrideFunnel

                ACTIVITY_CURRENTRIDE ->
                    currentrideFunnel

                ACTIVITY_NOTIFICATION_FULL_PAGE ->
                    notificationFullPage

                ACTIVITY_HELP_WEBVIEW ->
                    helpWebViewPage

                ACTIVITY_ADD_CB ->
                    addCBPage

                ACTIVITY_SHOP_CREDITS ->
                    shopCreditsPage

                ACTIVITY_SHOP_CREDITS_PAY ->
                    shopCreditsPayPage

                ACTIVITY_MANAGE_CB ->
                    manageCBPage

                ACTIVITY_FREERIDE ->
                    freeRideFunnel

                ACTIVITY_DEBUG_SETTINGS ->
                    debugSettingsPage

                else -> null

            }

        }

        /**
         * Returns a localized label only for the four menu keys, each read from string resources
         * through the given context. Every other key, including fragment and activity keys,
         * returns null, so a non-null result also tells the caller that the key belongs to a menu
         * entry.
         */
        fun getMenuTag(name: String, context: Context): String? {
            return when (name) {
                MENU_WALLET ->
                    context.getString(R.string.MY_WALLET)

                MENU_CONTACT ->
                    context.getString(R.string.CONTACT)

                HOME_MAP ->
                    context.getString(R.string.BOOK_A_RIDE)

                MENU_RIDES ->
                    context.getString(R.string.MY_BOOKINGS)

                else -> null
            }
        }

        /**
         * Returns a title for a key; every key constant has a branch, so null comes back only for
         * strings that are not keys. Most titles come from string resources through the context. A
         * few branches return fixed strings and never read the context. Titles are not unique per
         * key, so a title cannot be mapped back to one screen.
         */
        fun getPageName(name: String, context: Context): String? {
            return when (name) {
                // These screens get an empty string, not null, so a caller that checks only for
                // null still receives a title and must test for emptiness to skip it.
                ACTIVITY_SPLASH ->
                    ""

                ACTIVITY_MAIN ->
                    ""

                ACTIVITY_DEEPLINK_MANAGER ->
                    ""

                // Fixed strings written in the source, not resource lookups, so they stay the same
                // whatever locale the context carries; the other branches follow the context's
                // resources.
                ACTIVITY_SIGN_IN ->
                    "Connexion"

                ACTIVITY_SIGN_UP ->
                    "Inscription"

                ACTIVITY_AUTOCOMPLETE ->
                    "Saisir une adresse"

                ACTIVITY_HELP_WEBVIEW ->
                    "Aide"

                ACTIVITY_DEBUG_SETTINGS ->
                    "Paramètres de l'app"

                ACTIVITY_FREERIDE ->
                    "Validation de mon trajet"

                // Menu keys take their title from a TITLE_ resource, separate from the label that
                // getMenuTag reads. For example, MENU_WALLET gives TITLE_WALLET here but MY_WALLET
                // in getMenuTag.
                MENU_WALLET ->
                    context.getString(R.string.TITLE_WALLET)

                HOME_MAP ->
                    context.getString(R.string.TITLE_BOOK_RIDE)

                MENU_CONTACT ->
                    context.getString(R.string.TITLE_HELP_AND_CONTACT)

                MENU_RIDES ->
                    context.getString(R.string.TITLE_MY_RIDES)

                // ACTIVITY_DETAILRIDE and ACTIVITY_CURRENTRIDE share TITLE_MY_RIDE, so both
                // screens show the same heading.
                ACTIVITY_DETAILRIDE ->
                    context.getString(R.string.TITLE_MY_RIDE)

                ACTIVITY_CURRENTRIDE ->
                    context.getString(R.string.TITLE_MY_RIDE)

                FRAGMENT_UPCOMING_RIDES ->
                    context.getString(R.string.LABEL_UPCOMING_RIDES)

                FRAGMENT_CANCELLED_RIDES ->
                    context.getString(R.string.LABEL_CANCELLED_RIDES)

                FRAGMENT_PAST_RIDES ->
                    context.getString(R.string.LABEL_PAST_RIDES)

                FRAGMENT_PAST_DETAIL_RIDE ->
                    context.getString(R.string.TITLE_MY_PAST_RIDE)

                FRAGMENT_CANCELLED_DETAIL_RIDE ->
                    context.getString(R.string.TITLE_MY_CANCELLED_RIDE)

                FRAGMENT_ACCOUNT ->
                    context.getString(R.string.TITLE_MY_ACCOUNT)

                ACTIVITY_EDIT_USER_DATA  ->
                    context.getString(R.string.TITLE_DATA_MANAGMENT)

                ACTIVITY_NOTIFICATION_SETTINGS  ->
                    context.getString(R.string.TITLE_NOTIF)

                // Shares TITLE_MY_ACCOUNT with FRAGMENT_ACCOUNT, so the edit screen and the
                // account fragment carry the same title.
                ACTIVITY_EDIT_USER_INFO  ->
                    context.getString(R.string.TITLE_MY_ACCOUNT)

                ACTIVITY_EDIT_FAVORITE  ->
                    context.getString(R.string.TITLE_FAVORITES)

                ACTIVITY_EDIT_USER_PASSWORD  ->
                    context.getString(R.string.TITLE_EDIT_PASSWORD)

                ACTIVITY_EDIT_PHONE  ->
                    context.getString(R.string.TITLE_EDIT_PHONE)

                // Phone validation reuses the phone-edit title, so ACTIVITY_EDIT_PHONE and
                // ACTIVITY_VALIDATE_PHONE produce the same text.
                ACTIVITY_VALIDATE_PHONE ->
                    context.getString(R.string.TITLE_EDIT_PHONE)

                ACTIVITY_MODIFY_BOOKING ->
                    context.getString(R.string.TITLE_MODIFY_BOOKING)

                ACTIVITY_MODIFY_BOOKING_PROPOSITIONS ->
                    context.getString(R.string.TITLE_MODIFY_BOOKING)

                ACTIVITY_MANAGE_CB ->
                    context.getString(R.string.TITLE_MANAGE_CB)

                ACTIVITY_ADD_CB  ->
                    context.getString(R.string.TITLE_ADD_CB)

                ACTIVITY_TERRITORY_SELECTION ->
                    context.getString(R.string.TITLE_CHOOSE_TERRITORY)

                ACTIVITY_DATE_SELECTION ->
                    context.getString(R.string.TITLE_DATE_AND_TIME)

                ACTIVITY_CONTACT_FEEDBACK ->
                    context.getString(R.string.TITLE_CONTACT)

                ACTIVITY_MAP_SETTINGS ->
                    context.getString(R.string.TITLE_MAP_PARAMETERS)

                ACTIVITY_SEATS_SELECTION ->
                    context.getString(R.string.TITLE_PASSENGER_NUMBER)

                // TITLE_PAYMENT is also returned for ACTIVITY_SHOP_CREDITS_PAY, so ride payment
                // and credit payment show the same heading.
                ACTIVITY_PAYRIDE ->
                    context.getString(R.string.TITLE_PAYMENT)

                // Shares TITLE_WALLET with MENU_WALLET, so the credit-purchase screen and the
                // wallet menu entry show the same title.
                ACTIVITY_PURCHASE_CREDIT ->
                    context.getString(R.string.TITLE_WALLET)

                ACTIVITY_SHOP_CREDITS ->
                    context.getString(R.string.TITLE_BUY_CREDITS)

                ACTIVITY_SHOP_CREDITS_PAY ->
                    context.getString(R.string.TITLE_PAYMENT)

                // Shares TITLE_NOTIF with ACTIVITY_NOTIFICATION_SETTINGS, so the full-page
                // notification and the notification settings carry the same title.
                ACTIVITY_NOTIFICATION_FULL_PAGE ->
                    context.getString(R.string.TITLE_NOTIF)

                ACTIVITY_FORGOT_PASSWORD ->
                    context.getString(R.string.TITLE_FORGOT_EMAIL)

                else -> null
            }
        }
    }
}
