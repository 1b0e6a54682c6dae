/*
 * Settings of one territory read from JSON: its key, map defaults, info links, payment and booking
 * switches, optional extras and tags. Nested blocks come from obj, so a missing block still yields
 * an object with defaults. Extras and access, by contrast, stay null when absent.
 */
package io.ralbetia.models.backend.parameters

import io.ralbetia.models.backend.bool
import io.ralbetia.models.backend.double
import io.ralbetia.models.backend.int
import io.ralbetia.models.backend.obj
import io.ralbetia.models.backend.string
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import io.ralbetia.models.backend.parameters.PServerParameters.Feature
import org.json.JSONArray
import org.json.JSONObject

class PTerritoryParameters(json: JSONObject = JSONObject()) : PModel(json) {
    val territoryKey: String? = string(json, "territory_key")
    /**
     * True when the JSON has no territory_key; App's debug tunnel then names the territory by its
     * area name instead.
     */
    val isTerritoryKeyNull: Boolean get() = territoryKey == null
    val geography = Geography(obj(json, "geography"))
    val zoneInfos = ZoneInfos(obj(json, "zone_infos"))
    val paymentFeatures = PaymentFeatures(obj(json, "payment_features"))
    val bookingFeatures = BookingFeatures(obj(json, "booking_features"))
    val extras: Extras? = read(json, "extras", JSONObject::class.java, false)?.let { Extras(it) }
    /**
     * Empty rather than null when no tags array is present.
     */
    val territoryTags: List<String> = read(json, "territory_tags", JSONArray::class.java, false)
            ?.let { array -> (0 until array.length()).map { array.getString(it) } } ?: emptyList()

    class Geography(json: JSONObject) : PModel(json) {
        val areaName: String = string(json, "area_name") ?: ""
        // The home page's map opens centred on these; both are 0.0 when missing.
        val defaultLat: Double = double(json, "default_lat")
        val defaultLng: Double = double(json, "default_lng")
    }

    class ZoneInfos(json: JSONObject) : PModel(json) {
        val serviceInfoURL: String? = string(json, "service_info_url")
        val zoneInfoURL: String? = string(json, "zone_info_url")
        val linesInfoURL: String? = string(json, "lines_info_url")
    }

    /**
     * A payment feature that adds nothing beyond is_enable.
     */
    class OnBoard(json: JSONObject) : Feature(json)

    class PaymentFeatures(json: JSONObject) : PModel(json) {
        /**
         * The overall payment switch, which App's debug tunnel may rewrite in debug builds.
         */
        val isEnable: Boolean = bool(json, "is_enable")
        val credit = Feature(obj(json, "credit"))
        val creditCard = Feature(obj(json, "credit_card"))
        val onBoard = OnBoard(obj(json, "on_board"))
        val promoCode = Feature(obj(json, "promo_code"))
    }

    class BookingFeatures(json: JSONObject) : PModel(json) {
        /**
         * Missing values default to one seat per bus and 30 booking days.
         */
        val maxSeatsInBus: Int = int(json, "max_seats_in_bus", 1)
        val maxBookingDay: Int = int(json, "max_booking_day", 30)
        val multidate = Feature(obj(json, "multidate"))
    }

    class Extras(json: JSONObject) : PModel(json) {
        val access: Access? = read(json, "access", JSONObject::class.java, false)?.let { Access(it) }
    }

    class Access(json: JSONObject) : PModel(json) {
        val isEnable: Boolean = bool(json, "is_enable")
        /**
         * Falls back to 0 when missing, unlike the booking feature defaults.
         */
        val maxAccessSeatsInBus: Int = int(json, "max_access_seats_in_bus")
    }
}
