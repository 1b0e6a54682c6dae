/*
 * Calls two endpoints on parameters.googleApiUrl. Autocomplete turns typed text into a list of
 * PPosition tagged GOOGLE, and geocoding turns an address into a latitude and longitude. Both
 * build their query string with Uri.Builder and send a GET through PAPIManager.callRalbetiaApi. On
 * failure only the message is passed on.
 */
package io.ralbetia.api

import android.net.Uri
import io.ralbetia.models.backend.PPosition
import io.ralbetia.services.PositionType
import org.json.JSONArray

/**
 * Place autocomplete and address geocoding, biased towards the current territory's zone.
 */
class GoogleAPI(private val api: PAPIManager, private val parameters: RalbetiaGeneralParameters) {

    /**
     * Null until setZone is called, and while it is null autocomplete sends no position.
     */
    private var zone: Pair<Double, Double>? = null

    fun setZone(lat: Double, lng: Double) {
        zone = Pair(lat, lng)
    }

    fun performAutocomplete(input: String, success: (List<PPosition>) -> Unit, failure: (String) -> Unit) {
        val query = Uri.Builder().appendQueryParameter("input", input)
        // lat and lng are added only when a zone is set. For example, input "gare" with zone
        // (48.8, 2.3) gives "?input=gare&lat=48.8&lng=2.3", which is appended straight after the
        // endpoint path.
        zone?.let { query.appendQueryParameter("lat", it.first.toString()).appendQueryParameter("lng", it.second.toString()) }
        api.callRalbetiaApi("google/autocomplete" + query.build().toString(), null, {
            // A reply without predictions gives an empty list rather than a failure.
            val array = it.optJSONArray("predictions") ?: JSONArray()
            success((0 until array.length()).map { i -> PPosition(array.getJSONObject(i)).apply { type = PositionType.GOOGLE } })
        }, { message, _, _ -> failure(message) }, parameters.googleApiUrl)
    }

    fun getPlaceCoordinatesFromAddress(address: String, onSuccess: (Double, Double) -> Unit, onError: (String) -> Unit) {
        val query = Uri.Builder().appendQueryParameter("address", address).build().toString()
        api.callRalbetiaApi("google/geocode$query", null, {
            // getDouble throws JSONException inside this callback if either field is missing or
            // cannot be read as a number.
            onSuccess(it.getDouble("latitude"), it.getDouble("longitude"))
        }, { message, _, _ -> onError(message) }, parameters.googleApiUrl)
    }
}
