// Stand-in for the ride-booking backend's geography: stops, places (autocomplete and geocoding),
// walking paths and ride propositions computed from the stops nearest two points.
package io.ralbetia.stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.text.Normalizer
import kotlin.math.*

class Point(val lat: Double, val lng: Double)

fun haversine(a: Point, b: Point): Double {
    val r = 6371000.0
    val dLat = Math.toRadians(b.lat - a.lat)
    val dLng = Math.toRadians(b.lng - a.lng)
    val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
    return 2 * r * asin(sqrt(h))
}

/** The point at fraction [f] of the way from [a] to [z]. */
fun along(a: Point, z: Point, f: Double) = Point(a.lat + (z.lat - a.lat) * f, a.lng + (z.lng - a.lng) * f)

fun fold(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

class Stop(val id: Int, val name: String, val point: Point, val address: String) {
    fun json(): JSONObject = JSONObject().put("id", id).put("name", name).put("latitude", point.lat).put("longitude", point.lng).put("address", address)
}

class Geo(data: Data) {
    val stops = data.list("stops.json").map {
        Stop(it.getInt("id"), it.getString("name"), Point(it.getDouble("latitude"), it.getDouble("longitude")), it.getString("address"))
    }
    private val places = data.list("places.json")
    private val maxWalk = data.obj("rules.json").getDouble("max_walk_meters")

    fun searchStops(keyword: String?, near: Point?, limit: Int?): List<Stop> {
        var list = if (keyword.isNullOrBlank()) stops else stops.filter { fold(it.name).contains(fold(keyword)) }
        if (near != null) list = list.sortedBy { haversine(near, it.point) }
        return if (limit != null && limit > 0) list.take(limit) else list
    }

    /** The stop nearest a point, if one lies within walking distance. */
    fun nearestStop(p: Point): Stop? = stops.minByOrNull { haversine(p, it.point) }?.takeIf { haversine(p, it.point) <= maxWalk }

    fun autocomplete(input: String, near: Point? = null): List<JSONObject> {
        val words = fold(input).split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = places.filter { pl -> words.all { fold(pl.getString("name") + " " + pl.getString("address")).contains(it) } }
        return if (near == null) found else found.sortedBy { haversine(near, Point(it.getDouble("latitude"), it.getDouble("longitude"))) }
    }

    fun geocode(address: String): JSONObject? {
        val f = fold(address).trim()
        if (f.isEmpty()) return null
        return places.firstOrNull { fold(it.getString("address")) == f || fold(it.getString("name")) == f }
            ?: autocomplete(address).firstOrNull()
    }

    /** A walking path along the streets' grid: north-south first, then east-west, a point about every 25 m. */
    fun walkPath(a: Point, b: Point): List<Point> {
        val corner = Point(b.lat, a.lng)
        fun leg(from: Point, to: Point): List<Point> {
            val n = max(1, (haversine(from, to) / 25).toInt())
            return (0 until n).map { i -> along(from, to, i.toDouble() / n) }
        }
        return leg(a, corner) + leg(corner, b) + b
    }
}

/** Walking at 5 km/h along the grid (1.3 x the straight line), whole minutes. */
fun walkMinutes(a: Point, b: Point): Int = ceil(haversine(a, b) * 1.3 / 83.3).toInt()

/** The bus at 30 km/h on roads (1.3 x the straight line), at least 2 minutes. */
fun rideMinutes(a: Point, b: Point): Int = max(2, ceil(haversine(a, b) * 1.3 / 500.0).toInt())

const val MINUTE = 60_000L

/** Departures every `period` minutes, rounded up from a moment. */
fun nextSlot(t: Long, period: Int): Long = ceil(t.toDouble() / (period * MINUTE)).toLong() * period * MINUTE

fun lastSlot(t: Long, period: Int): Long = floor(t.toDouble() / (period * MINUTE)).toLong() * period * MINUTE

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
