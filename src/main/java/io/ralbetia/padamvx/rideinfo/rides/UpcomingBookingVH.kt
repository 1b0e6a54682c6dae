/*
 * Draws one upcoming booking in a list row: a summary block, plus a map with pickup and drop-off
 * markers joined by a straight line. The map loads asynchronously from init, so bindView may run
 * before or after onMapReady. Both paths call initMap, which draws only once mMap and mBooking are
 * set. Because list holders are reused, each bind clears the map and replaces the click listeners.
 * That way a reused row shows and reports only its current booking. Taps on the row or on the map
 * both go to BookingDetailsDelegate.onClickDetails.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView

/**
 * The holder is its own OnMapReadyCallback, so the map requested in init comes back to onMapReady.
 */
class UpcomingBookingVH(private val container: View, private val listener: BookingDetailsDelegate) : RecyclerView.ViewHolder(container), OnMapReadyCallback {

    /**
     * Stays unset until onMapReady gets a non-null map. Its isInitialized check guards any
     * drawing.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mBooking: PBooking
    private var mapView: MapView

    init {
        // MapView needs onCreate before getMapAsync. Passing null means there is no saved map
        // state to restore.
        mapView = container.findViewById(R.id.map_frame)
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    fun bindView(booking: PBooking) {
        mBooking = booking
        initBookingInfo(booking)
        initMap(booking)
        manageOnClickBooking(booking)
    }

    /**
     * A null map leaves mMap unset, so nothing is ever drawn in this row.
     */
    override fun onMapReady(map: GoogleMap?) {
        if (map == null) {
            return
        }
        mMap = map
        // A holder not bound yet draws when bindView runs.
        if (this::mBooking.isInitialized) initMap(mBooking)
    }

    private fun initMap(booking: PBooking) {
        // Both the map and the booking may arrive first; draw only once both are set
        if (this::mMap.isInitialized) {
            mMap.let { googleMap ->
                if (this::mBooking.isInitialized) {

                    // Removes the markers and line of the booking this holder showed before.
                    googleMap.clear()

                    // Departure and destination only frame the camera. Pickup and drop-off are
                    // what get drawn.
                    val departure = LatLng(booking.departurePosition.latitude, booking.departurePosition.longitude)
                    val destination = LatLng(booking.destinationPosition.latitude, booking.destinationPosition.longitude)
                    val pickupLocation = LatLng(booking.pickupNode.position.latitude, booking.pickupNode.position.longitude)
                    val dropOffLocation = LatLng(booking.dropoffNode.position.latitude, booking.dropoffNode.position.longitude)

                    val listPoints = ArrayList<LatLng>()
                    listPoints.add(pickupLocation)
                    listPoints.add(dropOffLocation)

                    // The camera fits the bounds of departure and destination, with 100 pixels of
                    // padding on each side.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(MapTools.getBounds(departure, destination), 100))
                    googleMap.addMarker(MapTools.createMarkerOptions(MarkerType.PICKUP, booking.pickupNode.name, pickupLocation))
                    googleMap.addMarker(MapTools.createMarkerOptions(MarkerType.DROPOFF, booking.dropoffNode.name, dropOffLocation))

                    // The line has two points, pickup then drop-off. With width 5 and geodesic
                    // off, it is one straight segment on the flat map.
                    val polylineOptions = MapTools.drawPolyline(listPoints)
                    polylineOptions.width(5f)
                    polylineOptions.geodesic(false)

                    googleMap.addPolyline(polylineOptions)
                    googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    // The map takes taps for itself, so it needs its own listener to open the
                    // details just as a row tap does.
                    googleMap.setOnMapClickListener {
                        listener.onClickDetails(booking)
                    }

                }
            }
        }
    }

    private fun initBookingInfo(booking: PBooking) {
        // Builds a BookingThumbnailView over the block_booking_info layout for this booking. The
        // object itself is not kept.
        BookingThumbnailView(container.context, container.findViewById<ConstraintLayout>(R.id.block_booking_info), booking)
    }

    private fun manageOnClickBooking(booking: PBooking) {
        // Reset on each bind so a reused row reports the booking it now shows.
        container.setOnClickListener {
            listener.onClickDetails(booking)
        }
    }
}
