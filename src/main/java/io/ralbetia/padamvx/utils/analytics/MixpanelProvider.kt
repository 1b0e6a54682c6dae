/*
 * Sends tracked events to Mixpanel through one client created at construction. Both identity
 * setters are empty, so brand and territory are never passed to this provider's client.
 */
package io.ralbetia.padamvx.utils.analytics

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.analytics.PAnalyticsProvider

import java.util.HashMap

import org.json.JSONObject

class MixpanelProvider(context: Context) : PAnalyticsProvider {
    private var mixPanelAPIToken = "YOUR_MIXPANEL_TOKEN"
    var client: MixpanelAPI = MixpanelAPI.getInstance(context, mixPanelAPIToken)

    override fun setBrandIdentity(brandIdentity: String) {
    }

    override fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String) {
    }

    /**
     * eventType is ignored; the map is copied into a JSONObject that becomes the event's
     * properties.
     */
    override fun track(event: String, eventType: PAnalyticsManager.EventType, datas: HashMap<String, Any>) {
        client.track(
            event, JSONObject(datas.toMap())
        )
    }
}
