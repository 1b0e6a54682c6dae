/*
 * Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps): the members the app calls, with no
 * renderer (it needs Google Play services on a device). The map keeps what the app draws (markers, polylines,
 * polygons, circles) and where the camera is, and calls the app's listeners. A test reads `markers`, `polylines`,
 * `polygons`, `circles` and `cameraPosition`, and plays the user with `clickMarker` and `clickMap`.
 */
package com.google.android.gms.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val context: Context, private val view: () -> View?) {
    companion object {
        const val MAP_TYPE_NORMAL = 1
    }

    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    private val drawnMarkers = ArrayList<Marker>()
    private val drawnPolylines = ArrayList<Polyline>()
    private val drawnPolygons = ArrayList<PolygonOptions>()
    private val drawnCircles = ArrayList<CircleOptions>()
    val markers: List<Marker> get() = drawnMarkers.toList()
    val polylines: List<Polyline> get() = drawnPolylines.toList()
    val polygons: List<PolygonOptions> get() = drawnPolygons.toList()
    val circles: List<CircleOptions> get() = drawnCircles.toList()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), CameraUpdateFactory.MIN_ZOOM)
        private set
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null

    /** As on a device, the my-location layer needs a granted location permission. */
    var isMyLocationEnabled = false
        set(value) {
            val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            if (value && !granted) throw SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            field = value
        }

    fun addMarker(options: MarkerOptions) = Marker(options, drawnMarkers).also { drawnMarkers += it }
    fun addPolyline(options: PolylineOptions) = Polyline(options, drawnPolylines).also { drawnPolylines += it }
    fun addPolygon(options: PolygonOptions) { drawnPolygons += options }
    fun addCircle(options: CircleOptions) { drawnCircles += options }

    fun clear() {
        drawnMarkers.clear(); drawnPolylines.clear(); drawnPolygons.clear(); drawnCircles.clear()
    }

    /** The camera moves at once; an animation ends at once too. Both then tell the camera-idle listener. */
    fun moveCamera(update: CameraUpdate) {
        val v = view()
        val metrics = context.resources.displayMetrics
        val width = v?.width?.takeIf { it > 0 } ?: metrics.widthPixels
        val height = v?.height?.takeIf { it > 0 } ?: metrics.heightPixels
        cameraPosition = update.apply(cameraPosition, width / metrics.density, height / metrics.density, metrics.density)
        cameraIdleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }

    /** A tap on a drawn marker: the app's listener first; unless it consumes it, the info window opens and the camera centres on the marker. */
    fun clickMarker(marker: Marker): Boolean {
        check(marker in drawnMarkers) { "marker is not on the map" }
        if (markerClickListener?.onMarkerClick(marker) == true) return true
        marker.showInfoWindow()
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, cameraPosition.zoom))
        return false
    }

    /** A tap on the map (not on a marker). */
    fun clickMap(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }
}

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
}
