/*
 * Forwards analytics calls to Amplitude. The client is initialized once, when the provider is
 * built, on the library's shared default instance. Identity setters push brand and territory as
 * user properties through Identify. Events are logged with their property map converted to JSON.
 */
package io.ralbetia.padamvx.utils.analytics

import android.content.Context

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider

import java.util.HashMap

import org.json.JSONObject

class AmplitudeProvider(context: Context) : PAnalyticsProvider {
    private val amplitudeAPIKey: String = "YOUR_AMPLITUDE_API_KEY"
    var client: AmplitudeClient = Amplitude.getInstance().initialize(context, amplitudeAPIKey)

    override fun setBrandIdentity(brandIdentity: String) {
        // Only the brand property is sent here; territory is set solely by setTerritoryIdentity.
        client.identify(Identify().set(PAnalyticsManager.IdentityType.BRAND.content, brandIdentity))
    }

    override fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String) {
        // Both properties go into one Identify object, so they reach the client in a single
        // identify call.
        with(Identify()) {
            set(PAnalyticsManager.IdentityType.BRAND.content, brandIdentity)
            set(PAnalyticsManager.IdentityType.TERRITORY.content, territoryIdentity)
        }.let {
            client.identify(it)
        }
    }

    /**
     * eventType is not used; only the event name and the copied property map are sent.
     */
    override fun track(event: String, eventType: PAnalyticsManager.EventType, datas: HashMap<String, Any>) {
        client.logEvent(
            event, JSONObject(datas.toMap())
        )
    }
}
