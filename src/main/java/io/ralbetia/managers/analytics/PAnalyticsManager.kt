/*
 * Fans analytics events out to each provider given to the constructor, in order. track writes the
 * event type into the data map and forwards that same map to every provider, and trackClic builds
 * such a map for clicks. The brand identity is stored so that territory changes can be sent along
 * with it, so changeBrandIdentity has to run before changeTerritoryIdentity.
 */
package io.ralbetia.managers.analytics

import io.ralbetia.interfaces.TerritoryListenerDelegate

abstract class PAnalyticsManager(vararg val providers: PAnalyticsProvider) : TerritoryListenerDelegate {

    lateinit var brandIdentity: String;

    open fun track(event: String,
                   eventType: EventType,
                   datas: HashMap<String, Any> = HashMap()) {

        // This mutates the caller's map, and any existing "Event" key is overwritten.
        datas["Event"] = eventType.content;

        for (provider in providers) provider.track(event, eventType, datas)
    }

    //############################################## Identity --------------------------------------/>

    fun changeBrandIdentity(brandIdentity: String) {
        this.brandIdentity = brandIdentity;

        for (provider in providers) provider.setBrandIdentity(brandIdentity)
    }

    fun changeTerritoryIdentity(territoryIdentity: String) {
        // brandIdentity is lateinit, so calling this before any brand was set throws
        // UninitializedPropertyAccessException.
        for (provider in providers) provider.setTerritoryIdentity(territoryIdentity, brandIdentity)
    }

    //############################################## Clic --------------------------------------/>

    fun trackClic(
            event: String,
            fieldTag: String,
            dataType: DataType? = null,
            data: String? = null) {

        val datas: HashMap<String, Any> = HashMap();
        // The optional pair is added only when both dataType and data are non-null. The click tag
        // is written afterwards, so passing DataType.CLIC as dataType has its value replaced by
        // fieldTag.
        if (dataType != null && data != null) datas[dataType.content] = data;
        datas[DataType.CLIC.content] = fieldTag;

        track(event, EventType.CLIC, datas);
    }

    enum class EventType(val content: String) {
        CLIC("Clic"),
        APPEAR("Appear"),
        SELECT("Select"),
        DRAG("Drag"),
        SCROLL("Scroll"),
        REQUEST("Request"),
        RESPONSE("Response")
    }

    enum class DataType(val content: String) {
        CLIC("Clic"),
        INDEX("Index"),
        ITEM("Item"),
        FROM("From"),
        TYPE("Type"),
        SUCCESS("Success"),
        ERROR("Error")
    }

    enum class IdentityType(val content: String) {
        BRAND("Brand"),
        TERRITORY("Territory")
    }

    enum class APICall(val content: String) {
        SEARCH_RIDE("Search-Ride"),
        SIGNUP("Sign-Up"),
        SIGNIN("Sign-In"),
        BOOKING("Booking");

        /**
         * For example, SIGNUP gives "apicall_Sign-Up".
         */
        fun rawValue() = "apicall_$content"
    }
}
