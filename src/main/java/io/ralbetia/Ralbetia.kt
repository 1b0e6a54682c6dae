/*
 * Holds the SDK's shared services in one process-wide singleton. init creates a PServerManager
 * first and points it at the default server. It then builds a single PAPIManager and passes it to
 * the login, search, ride, wallet, Google, OSRM, Payline and marketing wrappers, so they all use
 * its token and logger. The lateinit properties throw until init has run. The current user and
 * favorites are kept here as mutable state, and PAPIManager replaces them when certain replies
 * arrive.
 */
package io.ralbetia

import android.app.Application
import io.ralbetia.api.GoogleAPI
import io.ralbetia.api.OsrmAPI
import io.ralbetia.api.PAPIManager
import io.ralbetia.api.PaylineAPI
import io.ralbetia.api.RalbetiaGeneralParameters
import io.ralbetia.interfaces.ServerDelegate
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersDelegate
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.managers.server.PServerManager
import io.ralbetia.managers.test.TestManager
import io.ralbetia.managers.tutorial.TutorialManager
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.frontend.PUser
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PLoginService
import io.ralbetia.services.PMarketingEventService
import io.ralbetia.services.PRideInfoService
import io.ralbetia.services.PServerService
import io.ralbetia.tools.WalletTool

/**
 * The SDK's entry point. The app calls init once, on the main thread, before anything else.
 */
object Ralbetia : ServerDelegate {

    /**
     * Set only by init, and the same instance is passed to each wrapper created after it; the
     * private setter stops outside code from replacing it.
     */
    lateinit var api: PAPIManager
        private set
    lateinit var loginService: PLoginService
        private set
    lateinit var bookingSearchService: PBookingSearchService
        private set
    lateinit var rideInfoService: PRideInfoService
        private set
    lateinit var walletTool: WalletTool
        private set
    lateinit var tutorialManager: TutorialManager
        private set
    lateinit var googleAPI: GoogleAPI
        private set
    lateinit var osrmAPI: OsrmAPI
        private set
    lateinit var serverService: PServerService
        private set
    lateinit var marketingEventService: PMarketingEventService
        private set
    /**
     * init never assigns this, so it stays null until the app sets it.
     */
    var analyticsManager: PAnalyticsManager? = null
    val testManager = TestManager()

    /**
     * Null by default. PAPIManager replaces it when update_customer_profile or
     * validate_phone_number succeeds.
     */
    var user: PUser? = null
    /**
     * Starts empty. api.setFavorite replaces it as a whole with the server's copy, while
     * setUserFavorite only edits this local object.
     */
    var userFavorites = PFavorites()

    private lateinit var serverManager: PServerManager
    private lateinit var paylineAPI: PaylineAPI
    private lateinit var appVersion: String

    /**
     * Built in init from parameters.serverUrl, under the name "default".
     */
    override lateinit var defaultServer: PServer
        private set

    /**
     * The server the API talks to; setting it moves the API to the new server's URL.
     */
    override var server: PServer
        get() = currentServer
        set(value) {
            currentServer = value
            // Needs serverManager to exist, so assigning server before init has created it throws
            // UninitializedPropertyAccessException.
            serverManager.switch(value.url)
        }
    private lateinit var currentServer: PServer

    /**
     * Must run before any other member that reads a lateinit property. Calling it again replaces
     * every service with a fresh instance, but user, userFavorites and testManager are kept.
     */
    fun init(application: Application, parameters: RalbetiaGeneralParameters, parametersStorage: ParametersDelegate, appVersion: String) {
        this.appVersion = appVersion
        // Has to come before the server assignment two lines down, because the server setter calls
        // serverManager.switch.
        serverManager = PServerManager(parameters)
        defaultServer = PServer("default", parameters.serverUrl)
        server = defaultServer
        // Every network wrapper after this line receives this same PAPIManager, so the token set
        // on it applies to all of their calls.
        api = PAPIManager(application, serverManager)
        loginService = PLoginService(application, api)
        bookingSearchService = PBookingSearchService(api)
        rideInfoService = PRideInfoService(api)
        walletTool = WalletTool(api)
        tutorialManager = TutorialManager(application)
        googleAPI = GoogleAPI(api, parameters)
        osrmAPI = OsrmAPI(api, parameters)
        paylineAPI = PaylineAPI(api, parameters)
        marketingEventService = PMarketingEventService(api, parameters)
        // Passes this object as the ServerDelegate, so the service changes servers through the
        // server setter above.
        serverService = PServerService(this, loginService)
        // Runs last, after all services exist, and hands the app's parameter storage to
        // ParametersManager.
        ParametersManager.init(parametersStorage)
    }

    fun getPaylineAPI(): PaylineAPI = paylineAPI

    fun getAppVersion(): String = appVersion

    /**
     * Index 0 is home, 1 is office. Saved on the server by api.setFavorite.
     */
    fun setUserFavorite(position: PPosition, index: Int) {
        // Any index other than 0 selects office, so index 1 and index 5 both set office. Nothing
        // is sent to the server here.
        if (index == 0) userFavorites.home = position else userFavorites.office = position
    }
}
