/*
 * Startup runs in a set order. The static members are filled before Ralbetia.init receives the
 * storage. Analytics then becomes the SDK's manager and, with DebugTunnel, a territory subscriber.
 * Push handlers and login listeners come last. The lifecycle callbacks keep only a weak reference
 * to the latest resumed activity, so a finished page can still be garbage-collected.
 */
package io.ralbetia.padamvx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.jakewharton.threetenabp.AndroidThreeTen
import com.onesignal.OneSignal
import io.ralbetia.Ralbetia
import io.ralbetia.api.RalbetiaGeneralParameters
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.padamvx.environment.AppEnvironment
import io.ralbetia.padamvx.managers.POneSignalManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.analytics.AmplitudeProvider
import io.ralbetia.padamvx.utils.analytics.MixpanelProvider
import io.ralbetia.padamvx.utils.notifications.POneSignalNotificationOpened
import io.ralbetia.padamvx.utils.notifications.POneSignalNotificationReceived
import io.ralbetia.padamvx.utils.paymentprovider.PaylinePaymentProvider
import io.ralbetia.padamvx.utils.storage.RalbetiaStorage
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The Application: sets up the SDK, analytics, push and dates, and keeps the members the pages read
 * statically (payment provider, application context, storage, foreground activity).
 */
open class App : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * These are lateinit: reading any of them before onCreate has set it throws.
         */
        lateinit var appPaymentProvider: PaymentProvider
        lateinit var context: Context
        lateinit var ralbetiaStorage: RalbetiaStorage

        /**
         * Weak, so holding it never keeps a destroyed activity in memory.
         */
        private var currentActivityRef: WeakReference<Activity>? = null
        /** The activity in the foreground, for Router.jumpTo. */
        val currentActivity: Activity? get() = currentActivityRef?.get()
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        currentActivityRef = null
        ralbetiaStorage = RalbetiaStorage(this)
        appPaymentProvider = PaylinePaymentProvider()
        registerActivityLifecycleCallbacks(this)
        // Loads the time-zone data that the threeten backport needs before its date types, such as
        // the calendar's DayOfWeek and WeekFields, are used.
        AndroidThreeTen.init(this)

        val parameters = RalbetiaGeneralParameters(BuildConfig.SERVER_URL)
        parameters.environment = AppEnvironment.create(BuildConfig.BUILD_TYPE).getServerEnvironment()
        Ralbetia.init(this, parameters, ralbetiaStorage, BuildConfig.VERSION_NAME)

        val analytics = PVXAnalyticsManager(AmplitudeProvider(this), MixpanelProvider(this))
        analytics.changeBrandIdentity(getString(R.string.app_name))
        Ralbetia.analyticsManager = analytics
        // Registering here makes DebugTunnel's override run on every territory change that
        // ParametersManager reports.
        ParametersManager.addTerritorySubscriber(analytics, DebugTunnel)

        // The handlers for opened and received notifications are set on the builder before init.
        OneSignal.startInit(this)
            .setNotificationOpenedHandler(POneSignalNotificationOpened())
            .setNotificationReceivedHandler(POneSignalNotificationReceived())
            .init()
        Ralbetia.loginService.setLoginListeners(POneSignalManager())
    }

    /**
     * Debug builds: the tunnel chosen in DebugSettingsActivity (pay ride or free ride) replaces the
     * server's payment switch of the current territory.
     */
    private object DebugTunnel : TerritoryListenerDelegate {
        /**
         * Returns early when no tunnel is chosen (null in storage), in release builds, or when the
         * territory already matches the choice. The match check also makes a second pass over the
         * rewritten parameters do nothing.
         */
        override fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters) {
            val isPaymentEnable = ralbetiaStorage.debugPaymentTunnel ?: return
            if (!BuildConfig.DEBUG || currentTerritoryParameters.paymentFeatures.isEnable == isPaymentEnable) return
            // Only is_enable inside payment_features is replaced: the other payment keys are kept,
            // and a missing block is created. For example, with the choice true and a server value
            // of false, the territory is rebuilt with is_enable true.
            val json = currentTerritoryParameters.json
            json.put("payment_features", (json.optJSONObject("payment_features") ?: JSONObject()).put("is_enable", isPaymentEnable))
            // Parsing again is needed because the parsed fields of the old object are read-only
            // vals.
            val changed = PTerritoryParameters(json)
            // Swaps the changed territory into the list by identity, keeping the others and their
            // order. It is then made current by its key or, without a key, by its area name.
            ParametersManager.setTerritoryParameters(ArrayList(ParametersManager.territoryParameters.map {
                if (it === currentTerritoryParameters) changed else it
            }))
            ParametersManager.setCurrentTerritoryParams(changed.territoryKey ?: changed.geography.areaName)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume replaces the reference, so the last resumed activity is the one reported.
        currentActivityRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the one held, so destroying a background
        // activity keeps the foreground one.
        if (currentActivity === activity) currentActivityRef = null
    }

    /**
     * The remaining lifecycle callbacks have nothing to track.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
