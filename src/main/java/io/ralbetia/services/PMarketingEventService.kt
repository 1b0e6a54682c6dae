/*
 * Requests marketing events from the marketing URL of the general parameters and reports them to
 * the delegate given.
 */
package io.ralbetia.services

import io.ralbetia.api.PAPIManager
import io.ralbetia.api.RalbetiaGeneralParameters
import io.ralbetia.models.backend.PMarketingEvent
import org.json.JSONArray

/**
 * Fetches the current marketing events (in-app banners) for the delegate that asks.
 */
class PMarketingEventService(private val api: PAPIManager, private val parameters: RalbetiaGeneralParameters) {

    /**
     * Each call starts a new request; the delegate is kept only by its callbacks.
     */
    fun set(delegate: PMarketingEventServiceDelegate) {
        api.callRalbetiaApi("marketing/get_marketing_events", null, {
            // A response without an events array gives an empty list, not a failure.
            val array = it.optJSONArray("events") ?: JSONArray()
            delegate.onMarketingEventReceived(ArrayList((0 until array.length()).map { i -> PMarketingEvent(array.getJSONObject(i)) }))
        }, { message, _, _ -> delegate.onMarketingEventFailure(message) }, parameters.marketingUrl)
    }
}
