/*
 * Stateless helpers for building Google Maps drawing objects: straight and curved polylines,
 * titled markers with one icon per MarkerType, a color resource per DirectionType, bounds around
 * given points, and the dialog explaining geolocation. The polyline, marker and bounds helpers
 * return options or values that the caller still applies to a map, while the dialog is shown
 * immediately.
 */
package io.ralbetia.padamvx.utils.map

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.map.DirectionType.*
import io.ralbetia.padamvx.utils.map.MarkerType.*
import io.ralbetia.utils.Toolbox

class MapTools {
    companion object {

        fun drawPolyline(latLngs: List<LatLng>): PolylineOptions {
            val polylineOptions = PolylineOptions()
            for (latLng in latLngs) {
                polylineOptions.add(latLng)
            }
            return polylineOptions
        }

        /**
         * Approximates a circular arc from p1 to p2. The circle's center lies on the perpendicular
         * through the chord midpoint, and the points are sampled at equal heading steps around
         * that center.
         */
        fun drawCurvedPolyline(p1: LatLng, p2: LatLng): PolylineOptions {
            val polylineOptions = PolylineOptions()
            val k = 4.0
            val n = 600
            val distance = SphericalUtil.computeDistanceBetween(p1, p2)
            val heading = SphericalUtil.computeHeading(p1, p2)
            val p = SphericalUtil.computeOffset(p1, distance * 0.5, heading)
            // With k = 4, sag is -1.875 half-distances and r is 2.125 half-distances. Since 1.875²
            // + 1 = 2.125², the circle passes through both endpoints. For a 1000 m chord, sag =
            // -937.5 m and r = 1062.5 m.
            val sag = k * (1 - k * k) * distance * 0.5 / (2 * k * k)
            val r = (1 + k * k) * distance * 0.5 / (2 * k)
            // The negative sag moves the center to the side opposite heading + 90.
            val origin = SphericalUtil.computeOffset(p, sag, heading + 90.0)
            val originHeading = SphericalUtil.computeHeading(origin, p1)
            // The difference is brought into [-180, 180), so the arc takes the short way round
            // even when the two headings lie on either side of ±180.
            val headingDelta = ((SphericalUtil.computeHeading(origin, p2) - originHeading + 540.0) % 360.0 - 180.0) / n
            // The range 0..n is inclusive, giving n + 1 points, so the last heading equals the
            // heading from origin to p2.
            for (i in 0..n) {
                val heading = originHeading + i * headingDelta
                polylineOptions.add(SphericalUtil.computeOffset(origin, r, heading))
            }
            return polylineOptions
        }

        fun createMarkerOptions(type: MarkerType, markerName: String, markerLatLng: LatLng):
                MarkerOptions {
            return MarkerOptions()
                    .position(markerLatLng)
                    .title(markerName)
                    .icon(getMarkerIcon(type))
        }

        fun getMarkerIcon(type: MarkerType): BitmapDescriptor {
            val iconResId: Int
            // Every branch must assign iconResId: a new MarkerType without a branch leaves it
            // unassigned and compilation fails.
            when (type) {
                DEPARTURE -> iconResId = R.drawable.dot_departure
                ARRIVAL -> iconResId = R.drawable.dot_arrival
                PICKUP -> iconResId = R.drawable.pin_pickup
                DROPOFF -> iconResId = R.drawable.pin_dropoff
                BUS -> iconResId = R.drawable.pin_bus
                NODE, INTERMEDIATE_STOP -> iconResId = R.drawable.pin_node
                SELECTED_NODE -> iconResId = R.drawable.pin_selected_node
            }
            return BitmapDescriptorFactory.fromResource(iconResId)
        }

        fun getDirectionColor(type: DirectionType): Int {
            val colorId: Int
            when (type) {
                WALK_FROM_GEOLOCATION -> colorId = R.color.colorPickup
                WALK_DEPARTURE -> colorId = R.color.colorPickup
                WALK_ARRIVAL -> colorId = R.color.colorDropoff
            }
            // This returns the color resource id, not a resolved color, so callers still have to
            // resolve it.
            return colorId
        }

        /**
         * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
         * at least one point must be passed.
         */
        fun getBounds(vararg latLngs: LatLng): LatLngBounds {
            val builder = LatLngBounds.Builder()
            for (latLng in latLngs) {
                builder.include(latLng)
            }
            return builder.build()
        }

        fun showWhyGeolocateMeDialog(context: Context): AlertDialog {
            val alertBuilder = AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.TITLE_GEOLOCATION))
                    .setMessage(context.getString(R.string.TEXT_GEOLOCATION))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_locate_me))
                    .setPositiveButton(context.getString(R.string.ACTION_SETTINGS))
                    { _, _ -> Toolbox.goToLocationPermissionSettings(context) }
                    .setNegativeButton(context.getString(R.string.ACTION_UNDERSTAND), null)
            return alertBuilder.show()
        }
    }

}
