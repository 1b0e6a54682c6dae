// Stand-in for com.google.android.gms.maps.CameraUpdateFactory and CameraUpdate; see GoogleMap.kt.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

/** Turns the current camera and the map's size (dp) into the new camera. */
class CameraUpdate internal constructor(
    internal val apply: (current: CameraPosition, widthDp: Float, heightDp: Float, density: Float) -> CameraPosition
)

object CameraUpdateFactory {
    internal const val MIN_ZOOM = 2f
    private const val MAX_ZOOM = 21f
    /** Width in dp of the whole world at zoom 0 (web Mercator tiles). */
    internal const val WORLD_DP = 256.0

    fun newLatLngZoom(latLng: LatLng, zoom: Float) =
        CameraUpdate { _, _, _, _ -> CameraPosition(latLng, zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)) }

    /** The highest zoom at which the bounds fit inside the map less `padding` pixels on each side. */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { _, widthDp, heightDp, density ->
        val padDp = padding / density
        val lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude).let { if (it < 0) it + 360 else it } / 360
        val latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * PI)
        val fitX = if (lngSpan > 0) log2((widthDp - 2 * padDp) / WORLD_DP / lngSpan) else MAX_ZOOM.toDouble()
        val fitY = if (latSpan > 0) log2((heightDp - 2 * padDp) / WORLD_DP / latSpan) else MAX_ZOOM.toDouble()
        val zoom = min(fitX, fitY).let { if (it.isNaN()) MIN_ZOOM.toDouble() else it }
        CameraPosition(bounds.center, zoom.toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    internal fun mercatorY(latitude: Double) = ln(tan(PI / 4 + Math.toRadians(latitude.coerceIn(-85.0, 85.0)) / 2))
}
