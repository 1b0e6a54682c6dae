/*
 * Asks the OSRM route service at parameters.osrmUrl for a walking route and returns the full
 * geometry of the first route as a list of map points.
 */
package io.ralbetia.api

import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray

/**
 * Walking paths from an OSRM routing server.
 */
class OsrmAPI(private val api: PAPIManager, private val parameters: RalbetiaGeneralParameters) {

    fun performWalkDirections(origin: LatLng, destination: LatLng, success: (List<LatLng>) -> Unit, failure: (String) -> Unit) {
        // OSRM takes each coordinate as longitude first, then latitude, which is the reverse of
        // LatLng's order.
        val path = "osrm/route/v1/foot/${origin.longitude},${origin.latitude};${destination.longitude},${destination.latitude}" +
                "?overview=full&geometries=geojson"
        api.callRalbetiaApi(path, null, {
            // Only the first route is used. An empty routes array makes getJSONObject(0) throw.
            val coordinates = it.getJSONArray("routes").getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates")
            success((0 until coordinates.length()).map { i ->
                val point: JSONArray = coordinates.getJSONArray(i)
                // GeoJSON points are [longitude, latitude], so indices 1 and 0 are swapped back
                // into LatLng order.
                LatLng(point.getDouble(1), point.getDouble(0))
            })
        }, { message, _, _ -> failure(message) }, parameters.osrmUrl)
    }
}
