/*
 * Analytics back end that receives brand and territory identities and tracked events with their
 * typed data.
 */
package io.ralbetia.managers.analytics

interface PAnalyticsProvider {
    fun setBrandIdentity(brandIdentity: String)
    fun setTerritoryIdentity(territoryIdentity: String, brandIdentity: String)
    fun track(event: String, eventType: PAnalyticsManager.EventType, datas: HashMap<String, Any>)
}
