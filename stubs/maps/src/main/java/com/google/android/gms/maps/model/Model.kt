/*
 * Stand-in for the called members of com.google.android.gms.maps.model (play-services-maps): plain values that
 * keep what the app draws, so a test can read it back. See com.google.android.gms.maps.GoogleMap.
 */
package com.google.android.gms.maps.model

import kotlin.math.max
import kotlin.math.min

/** Latitude clamped to [-90, 90], longitude wrapped into [-180, 180). */
class LatLng(latitude: Double, longitude: Double) {
    val latitude = latitude.coerceIn(-90.0, 90.0)
    val longitude = if (longitude >= -180 && longitude < 180) longitude else ((longitude - 180) % 360 + 360) % 360 - 180

    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

/**
 * Unlike the real LatLngBounds, the constructor here does not reject a southwest latitude above
 * the northeast one, which the real class refuses with IllegalArgumentException. It also has no
 * equals here, so two bounds with the same corners are unequal, while the real class compares
 * their corners.
 */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center: LatLng
        get() {
            val east = if (northeast.longitude < southwest.longitude) northeast.longitude + 360 else northeast.longitude
            return LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2)
        }

    companion object {
        fun builder() = Builder()
    }

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        /**
         * Longitudes are taken as a plain minimum and maximum, so points on both sides of the 180°
         * meridian span nearly the whole world: 179 and -179 give 358° here, but 2° with the real
         * builder, which picks the narrower way round.
         */
        fun include(point: LatLng) = apply {
            south = min(south, point.latitude); north = max(north, point.latitude)
            west = min(west, point.longitude); east = max(east, point.longitude)
        }

        /** Throws IllegalStateException when no point was included. */
        fun build(): LatLngBounds {
            check(!south.isInfinite()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }
}

data class CameraPosition(val target: LatLng, val zoom: Float)

/** An icon: a drawable resource, or (for a cluster bubble) a colour. */
class BitmapDescriptor internal constructor(val resourceId: Int, val color: Int = 0)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0); private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

class Marker internal constructor(options: MarkerOptions, private val drawn: MutableList<Marker>) {
    val position = options.position
    val title = options.title
    val snippet = options.snippet
    val icon = options.icon
    var tag: Any? = null
    var isInfoWindowShown = false; private set

    fun showInfoWindow() { isInfoWindowShown = true }
    fun hideInfoWindow() { isInfoWindowShown = false }
    fun remove() { drawn.remove(this) }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f; private set
    var color = 0xff000000.toInt(); private set
    var geodesic = false; private set

    fun add(vararg points: LatLng) = apply { this.points.addAll(points) }
    fun width(width: Float) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun geodesic(geodesic: Boolean) = apply { this.geodesic = geodesic }
}

class Polyline internal constructor(options: PolylineOptions, private val drawn: MutableList<Polyline>) {
    val points: List<LatLng> = options.points.toList()
    val width = options.width
    val color = options.color
    val geodesic = options.geodesic
    var pattern: List<PatternItem>? = null

    fun remove() { drawn.remove(this) }
}

open class PatternItem internal constructor()
class Dot : PatternItem()
class Gap(val length: Float) : PatternItem()

class PolygonOptions {
    val points = ArrayList<LatLng>()
    var clickable = false; private set
    var strokeWidth = 10f; private set
    var strokeColor = 0xff000000.toInt(); private set
    var fillColor = 0; private set

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun clickable(clickable: Boolean) = apply { this.clickable = clickable }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun fillColor(color: Int) = apply { fillColor = color }
}

class CircleOptions {
    var center: LatLng? = null; private set
    var radius = 0.0; private set
    var clickable = false; private set
    var strokeWidth = 10f; private set
    var strokeColor = 0xff000000.toInt(); private set
    var fillColor = 0; private set

    fun center(center: LatLng) = apply { this.center = center }
    fun radius(radius: Double) = apply { this.radius = radius }
    fun clickable(clickable: Boolean) = apply { this.clickable = clickable }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun fillColor(color: Int) = apply { fillColor = color }
}
