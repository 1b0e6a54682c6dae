/*
 * Binds one past booking to a list row: a booking summary, a small map of the trip, and either the
 * given ratings or a button to rate. The MapView is created when the holder is built and requests
 * its map asynchronously, so the map and the booking can arrive in either order. bindView stores
 * the booking and onMapReady stores the map, and both call initMap, which draws only once both are
 * set. Holders are reused for other bookings, so each bind redraws the map once it is ready and
 * shows one rating view while removing the other. Taps on the row, the map or the rate button all
 * call the delegate's onClickDetails with the bound booking.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonArrow
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.RateViewThumbnail
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class PastRidesVH(private val container: View, private val listener: BookingDetailsDelegate)
    : RecyclerView.ViewHolder(container), OnMapReadyCallback {

    private var mapView: MapView = container.findViewById(R.id.map_frame)
    private lateinit var mBooking : PBooking
    private lateinit var mMap : GoogleMap
    /**
     * Both flags are reread from the server parameters on each bind, so a change in those
     * parameters applies to rows bound afterwards.
     */
    var isRideRatingEnabled : Boolean = false
    var isDriverRatingEnabled : Boolean = false

    init {

        // A MapView needs its lifecycle calls forwarded to it; null means there is no saved state
        // to restore.
        mapView.onCreate(null)
        mapView.getMapAsync(this)

    }

    fun bindView(booking: PBooking) {

        mBooking = booking

        // This must run before initRateInfo, because the rated check there reads both flags.
        initParam()

        initBookingInfo(booking)
        initMap(booking)
        initRateInfo(booking)

        manageOnClickBooking(booking)
    }

    fun initParam(){
        isRideRatingEnabled = ParametersManager.serverParameters.feedback.rateRide.isEnable
        isDriverRatingEnabled = ParametersManager.serverParameters.feedback.rateDriver.isEnable
    }

    override fun onMapReady(googleMap: GoogleMap?) {

        if (googleMap != null) {
            mMap = googleMap
            // This covers the case where the booking was bound before the map was ready.
            initMap(mBooking)
        }
    }

    private fun initMap(pastBooking: PBooking) {

        // the map may be ready before or after the booking is bound
        if (::mMap.isInitialized && ::mBooking.isInitialized){

            // Clearing removes the markers and the line from whatever booking this reused row
            // showed before.
            mMap.clear()
            // The drawn path is a single straight segment from the pickup node to the dropoff
            // node, not the route actually driven.
            var pathPositions : MutableList<LatLng> = mutableListOf()
            val departurePosition = LatLng(pastBooking.departurePosition.latitude, pastBooking.departurePosition.longitude)
            val destinationPosition = LatLng(pastBooking.destinationPosition.latitude, pastBooking.destinationPosition.longitude)
            val pickupNodePosition =  LatLng(pastBooking.pickupNode.position.latitude, pastBooking.pickupNode.position.longitude)
            val dropoffNodePosition = LatLng(pastBooking.dropoffNode.position.latitude, pastBooking.dropoffNode.position.longitude)

            pathPositions.add(pickupNodePosition)
            pathPositions.add(dropoffNodePosition)

            // The camera fits the departure and destination positions, not the two nodes, with 100
            // pixels of padding around them.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(MapTools.getBounds(departurePosition, destinationPosition), 100))
            mMap.addMarker(MapTools.createMarkerOptions(MarkerType.PICKUP, pastBooking.pickupNode.name, pickupNodePosition))
            mMap.addMarker(MapTools.createMarkerOptions(MarkerType.DROPOFF, pastBooking.dropoffNode.name, dropoffNodePosition))

            val polylineOptions = MapTools.drawPolyline(pathPositions)
            polylineOptions.width(5f)
            // A non-geodesic line is drawn straight on the map projection instead of along the
            // earth's curvature.
            polylineOptions.geodesic(false)

            mMap.addPolyline(polylineOptions)

            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            // Taps on the map get the same action as taps elsewhere on the row.
            mMap.setOnMapClickListener(GoogleMap.OnMapClickListener {listener.onClickDetails(pastBooking)})  // pour pouvoir ouvrir le details du ride en cliquant sur la map

        }
    }

    private fun initBookingInfo(booking: PBooking) {

        BookingThumbnailView (
                container.context,
                container.findViewById<LinearLayout>(R.id.block_booking_info),
                booking
        )
    }


    private fun initRateInfo(booking: PBooking) {

        // Both enable flags are passed in, so whether a booking counts as rated depends on which
        // kinds of rating the server allows.
        if(booking.isRated(isDriverRatingEnabled, isRideRatingEnabled)) {

            container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).remove()
            initRateStars(booking)
        }

        else {
            // The stars block and the rate button share the row, and each branch removes the
            // other's view so that only one shows.
            container.findViewById<View>(R.id.block_rate).remove()
            initRateButton(booking)
        }
    }

    private fun initRateButton(booking: PBooking) {

        container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).show()
        container.findViewById<PUIButtonArrow>(R.id.btn_rating_show).setText(
                container.context.getString(R.string.ACTION_RATE_IT)
        )

        manageOnClickRateButton(booking)
    }

    private fun initRateStars(booking: PBooking) {

        container.findViewById<View>(R.id.block_rate).show()
        // A LinkedHashMap keeps insertion order, so the ride entry always comes before the driver
        // entry.
        val ratingStarsHashMap = LinkedHashMap<String, Int>()

        // For example, if only the ride is rated, the map holds one entry and only the ride's
        // stars are shown.
        if (booking.isRideRated) {

            // This relies on a rated booking carrying userFeedback.
            ratingStarsHashMap.put(container.context.getString(R.string.LABEL_RIDE), booking.userFeedback!!.serviceRating)
        }

        if (booking.isDriverRated) {

            ratingStarsHashMap.put(container.context.getString(R.string.LABEL_DRIVER), booking.userFeedback!!.driverRating)
        }

        RateViewThumbnail (
                container.context,
                container.findViewById(R.id.block_rate),
                ratingStarsHashMap
        )
    }

     private fun manageOnClickBooking(booking: PBooking) {

        container
                .setOnClickListener { listener.onClickDetails(booking) }

    }

    private fun manageOnClickRateButton(booking: PBooking) {

        // The rate button calls the same onClickDetails as the row, with no separate rating action
        // here.
        container
                .findViewById<PUIButtonArrow>(R.id.btn_rating_show)
                .setOnClickListener { listener.onClickDetails(booking) }
    }

}
