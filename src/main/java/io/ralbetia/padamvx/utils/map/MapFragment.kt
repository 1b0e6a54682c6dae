/*
 * Wraps a Google Map in a fragment and draws a ride on it: markers for departure, pickup,
 * intermediate stops, dropoff and arrival, a solid ride polyline, and dotted walk polylines
 * fetched from a directions service. The map arrives asynchronously through onViewCreated,
 * getMapAsync and onMapReady. Until then, every call that goes through mMap?. does nothing. Each
 * drawn element is kept in a field for its role so it can be reused, replaced or removed, and
 * storing an element for a role first removes the one that held it. Clearing the full itinerary
 * bumps a counter that makes walk directions still in flight discard their result. The hosting
 * screen learns of map readiness and marker clicks through mapListener.
 */
package io.ralbetia.padamvx.utils.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterManager
import io.ralbetia.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem
import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import io.ralbetia.services.LocationPosition
import io.ralbetia.utils.addTransparency
import io.ralbetia.utils.hasMultipleItems
import kotlin.math.floor

/**
 * Implements MapActions mostly by forwarding each override to a private helper; the overrides are
 * what callers use, while the helpers do the drawing and the bookkeeping of the role fields.
 */
class MapFragment : Fragment(),
    OnMapReadyCallback,
    MapActions {
    private val TAG = MapFragment::class.java.simpleName
    /**
     * Null until onMapReady, so calls made before the map is ready are ignored wherever mMap is
     * used through ?. or let.
     */
    private var mMap: GoogleMap? = null

    /**
     * Pickup and dropoff markers of the current ride; displayFullItinerary compares their
     * positions with the new ones to decide whether to redraw anything.
     */
    private var mPickupMarker: Marker? = null
    private var mDropoffMarker: Marker? = null

    /**
     * Address markers at the walking ends of a full itinerary: departure before the pickup,
     * destination after the dropoff.
     */
    private var mDepartureMarker: Marker? = null
    private var mDestinationMarker: Marker? = null

    /**
     * Null when no stop markers are stored; filled one marker at a time by storeIntermediateStop
     * and searched by exact position.
     */
    private var mIntermediateStopMarkers: ArrayList<Marker>? = null

    /**
     * Set only when displayMarker creates a BUS marker.
     */
    private var mBusMarker: Marker? = null

    /**
     * The ride line from pickup through the stops to dropoff, replaced as a whole each time it is
     * drawn.
     */
    private var mPolyline: Polyline? = null

    /**
     * One dotted walk polyline per DirectionType, each replaced when a new walk of the same type
     * is drawn.
     */
    private var mDepartureWalkPolyline: Polyline? = null
    private var mDestinationWalkPolyline: Polyline? = null
    private var mGeolocationWalkPolyline: Polyline? = null
    // Counts the clearings of the itinerary, so a walk asked for before one is not drawn after it.
    private var mItineraryClears = 0

    /**
     * Told when the map is ready and, in custom click mode, about marker clicks; set by
     * newInstance or, after recreation, by onCreate.
     */
    private var mapListener: MapStateListenerDelegate? = null

    companion object {
        /**
         * The focus area is kept in the fragment's arguments and the listener in the instance, so
         * each MapFragment has its own, and a fragment the system recreates finds its focus area
         * again (see onCreate for its listener).
         */
        private const val ARG_FOCUS_AREA = "focus_area"

        /**
         * The focus is stored as a two-element array, latitude then longitude, the order in which
         * resetZoom reads it back by index.
         */
        fun newInstance(focusArea: LatLng, listener: MapStateListenerDelegate? = null): MapFragment {
            return MapFragment().apply {
                arguments = Bundle().apply { putDoubleArray(ARG_FOCUS_AREA, doubleArrayOf(focusArea.latitude, focusArea.longitude)) }
                mapListener = listener
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the fragment was given no listener: it reports to the screen
        // that holds it.
        if (savedInstanceState != null) mapListener = parentFragment as? MapStateListenerDelegate ?: activity as? MapStateListenerDelegate
    }

    override fun clearZoom() {
        resetZoom()
    }

    /**
     * The stored references are dropped first, then clear() wipes everything else on the map,
     * including polygons, circles and markers no field tracks.
     */
    override fun clearMap() {
        Logger.v(TAG, "CLEAR MAP")
        removeFullItinerary()
        mMap?.clear()
    }

    /**
     * Does nothing before the map is ready, and the role fields are not updated here.
     */
    override fun removeMarker(marker: Marker) {
        mMap?.let {
            marker.remove()
        }
    }

    override fun removePickupMarker() {
        removePickupMarkerFromMap()
    }

    override fun removeDropoffMarker() {
        removeDropoffMarkerFromMap()
    }

    override fun removeDepartureMarker() {
        removeDepartureMarkerFromMap()
    }

    override fun removeDestinationMarker() {
        removeDestinationMarkerFromMap()
    }

    /**
     * Fits the camera to the smallest bounds holding every point, with boundMarginSize pixels of
     * padding; a single point gives bounds of zero size around it.
     */
    override fun zoomOnMap(latLngs: Array<LatLng>, boundMarginSize: Int) {
        mMap?.let {
            Logger.v(TAG, "UPDATE ZOOM MAP")
            val builder = LatLngBounds.builder()
            for (point in latLngs) {
                builder.include(point)
            }
            val bounds = builder.build()
            // LatLngBounds.Builder.build throws IllegalStateException when latLngs is empty.
            animateCameraMapZoom(bounds, boundMarginSize)
        }
    }

    override fun focusOnLocation(latLng: LatLng, focus: Float) {
        moveCamera(latLng, focus)
    }

    override fun animateMapFocus(latLng: LatLng, focus: Float) {
        animateCameraMapFocus(latLng, focus)
    }

    /**
     * Returns the marker already stored for the type if there is one, unchanged even when the
     * name, tag or position differ, except that stop markers are matched by exact position.
     * Otherwise it creates, configures and stores a new one. BUS, NODE and SELECTED_NODE have no
     * lookup, so each call for them adds a marker. Returns null before the map is ready.
     */
    override fun displayMarker(
        type: MarkerType,
        markerName: String,
        markerLatLng: LatLng,
        tag: Int?,
        showInfo: Boolean
    ): Marker? {
        mMap?.let {
            Logger.v(TAG, "DISPLAY $type MARKER")
            var marker: Marker? = getStoredMarker(type, markerLatLng)
            if (marker == null) {
                Logger.v(TAG, "CREATE $type MARKER")

                val options = MapTools.createMarkerOptions(type, markerName, markerLatLng)
                // The !! holds because the let block only runs when mMap was not null.
                marker = mMap!!.addMarker(options)

                if (showInfo) marker.showInfoWindow() else marker.hideInfoWindow()
                if (tag != null) marker.tag = tag
                // Storing a DEPARTURE, PICKUP, DROPOFF or ARRIVAL marker first removes whichever
                // marker held that role.
                storeMarker(marker, type)
            }
            return@displayMarker marker
        }
        return null
    }

    /**
     * Draws the walk from departure to pickup, the ride with its stops, the walk from dropoff to
     * destination, and optionally zooms.
     */
    override fun displayFullItinerary(
        context: Context, departure: LocationPosition,
        pickup: LocationPosition,
        dropoff: LocationPosition,
        destination: LocationPosition,
        intermediateStops: ArrayList<PNode>?,
        withZoom: Boolean,
        sizeBoundsMargin: Int
    ) {
        val departureLatLng = LatLng(departure.position.latitude, departure.position.longitude)
        val nodePickup = LatLng(pickup.position.latitude, pickup.position.longitude)
        val nodeDropoff = LatLng(dropoff.position.latitude, dropoff.position.longitude)
        val destinationLatLng = LatLng(destination.position.latitude, destination.position.longitude)

        // A repeated call with the same pickup, dropoff and stops returns here, so nothing is
        // redrawn, no zoom happens, and walks already requested still land.
        if (isSameNodeItinerary(nodePickup, nodeDropoff, intermediateStops)) return

        // These checks read the stored pickup marker, so they must run before displayNodeItinerary
        // replaces it. The walk is requested when no pickup marker exists or it sits elsewhere,
        // and the departure is not the pickup itself.
        if (!isSamePickupPosition(nodePickup) && !isSamePosition(departureLatLng, nodePickup))
            displayWalkItineraryToPoint(
                context,
                departure,
                pickup,
                DirectionType.WALK_DEPARTURE
            )

        // The walk runs from the destination to the dropoff, and the ARRIVAL marker goes at the
        // destination.
        if (!isSameDropoffPosition(nodeDropoff) && !isSamePosition(destinationLatLng, nodeDropoff))
            displayWalkItineraryToPoint(
                context,
                destination,
                dropoff,
                DirectionType.WALK_ARRIVAL
            )

        displayNodeItinerary(
            pickup, dropoff, intermediateStops
        )

        // The bounds are built from departure and destination only.
        if (withZoom)
            zoomOnMap(arrayOf(departureLatLng, destinationLatLng), sizeBoundsMargin)
    }

    /**
     * Shows the platform's location dot but hides its recenter button; enabling it needs location
     * permission, otherwise the map throws SecurityException.
     */
    override fun displayCurrentLocationMarker() {
        mMap?.isMyLocationEnabled = true
        mMap?.uiSettings?.isMyLocationButtonEnabled = false
    }

    /**
     * Hands marker clicks and camera idle events to the cluster manager, replacing any click
     * listener set by setCustomMarkerClick or setDefaultMarkerClick.
     */
    override fun setClusterMode(clusterManager: ClusterManager<PNodeClusterItem>) {
        mMap?.let {
            it.setOnMarkerClickListener(clusterManager)
            it.setOnCameraIdleListener(clusterManager)
            clusterManager.setOnClusterClickListener { cluster ->
                val focusLatLng = cluster.position
                // Zooms in two levels, snapped down to a whole level: from 13.4 the camera goes to
                // floor(15.4), which is 15.
                val newZoom = floor(it.cameraPosition.zoom + 2).toFloat()
                animateCameraMapFocus(focusLatLng, newZoom)
                // Returning true marks the cluster click as handled, so the cluster manager does
                // nothing more with it.
                true
            }
        }
    }

    /**
     * Draws a straight ride line between two positions with markers of the caller's types; walks
     * and stops are untouched, and an existing marker of either type stays where it is.
     */
    override fun displayItinerary(
        originType: MarkerType,
        origin: LocationPosition,
        destinationType: MarkerType,
        destination: LocationPosition
    ) {
        Logger.v(TAG, "DISPLAY ITINERARY between \norigin : ${origin.name}\ndestination : ${destination.name}")
        val originLatLng = LatLng(origin.position.latitude, origin.position.longitude)
        val destinationLatLng = LatLng(destination.position.latitude, destination.position.longitude)

        displayMarker(originType, origin.name, originLatLng, null, false)
        displayMarker(destinationType, destination.name, destinationLatLng, null, false)
        displayPolyline(
            originLatLng, destinationLatLng
        )
    }

    override fun drawWalkPolyline(context: Context, origin: LatLng, destination: LatLng, directionType: DirectionType) {
        displayWalkPolyline(context, origin, destination, directionType)
    }

    /**
     * Shapes are added without being stored, so only clearMap removes them. A list that fails
     * hasMultipleItems draws a circle of 100 metres radius around its first point instead.
     */
    override fun drawPolygon(
        latLngList: List<LatLng>,
        strokeColor: Int,
        fillColor: Int,
        strokeWidth: Float,
        fillTransparencyValue: Float,
        strokeTransparencyValue: Float
    ) {
        // Both colours get their transparency before either branch uses them.
        val polyStroke = addTransparency(strokeColor, strokeTransparencyValue)
        val polyFill = addTransparency(fillColor, fillTransparencyValue)
        if (latLngList.hasMultipleItems()) {
            val polygonOptions = PolygonOptions()
                .addAll(latLngList)
                .clickable(true)
                .strokeWidth(strokeWidth)
                .strokeColor(polyStroke)
                .fillColor(polyFill)
            mMap?.addPolygon(polygonOptions)
        } else {
            val circleOptions = CircleOptions().center(latLngList[0])
                .radius(100.0)
                .clickable(true)
                .strokeWidth(strokeWidth)
                .strokeColor(polyStroke)
                .fillColor(polyFill)
            mMap?.addCircle(circleOptions)
        }
    }

    override fun getMap(): GoogleMap? {
        return mMap
    }

    override fun setCustomMarkerClick() {
        manageCustomOnClickMarker()
    }

    override fun setDefaultMarkerClick() {
        setDefaultOnClickMarker()
    }

    /**
     * Only the camera idle listener is detached; the cluster manager stays the marker click
     * listener until another click mode is set.
     */
    override fun disableClusterMode() {
        mMap?.setOnCameraIdleListener(null)
    }

    override fun clearFullItinerary() {
        removeFullItinerary()
    }

    override fun clearMarker(type: MarkerType) {
        removeMarker(type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map lives in a child SupportMapFragment from fragment_map; if nothing is found under
        // map_frame, getMapAsync is never called and mMap stays null.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_frame) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * mMap is set before resetZoom, whose camera move does nothing on a null map, and the listener
     * is told last so that its calls find a positioned map.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        resetZoom()
        mapListener?.onMapReady()
    }

    private fun resetZoom() {
        // Throws when the fragment was not built by newInstance: requireArguments fails without
        // arguments, and !! fails without the focus array.
        val focusArea = requireArguments().getDoubleArray(ARG_FOCUS_AREA)!!
        moveCamera(LatLng(focusArea[0], focusArea[1]))
    }

    /**
     * Jumps without animation to zoom 16.
     */
    private fun moveCamera(location: LatLng) {
        val defaultZoom = 16F
        mMap?.moveCamera(newLatLngZoom(location, defaultZoom))
    }

    private fun moveCamera(location: LatLng, zoom: Float) {
        mMap?.moveCamera(newLatLngZoom(location, zoom))
    }

    /**
     * Animated, unlike moveCamera; callers may omit the zoom to get 16.
     */
    fun animateCameraMapFocus(focusLatLng: LatLng, zoom: Float = 16F) {
        mMap?.let {
            it.animateCamera(newLatLngZoom(focusLatLng, zoom))
        }
    }

    /**
     * The padding is in pixels, 200 unless the caller passes one.
     */
    private fun animateCameraMapZoom(bounds: LatLngBounds, padding: Int = 200) {
        mMap?.let {
            it.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
        }
    }

    /**
     * Returning true consumes the click, so the map neither centres on the marker nor opens its
     * info window; the listener alone decides what happens.
     */
    private fun manageCustomOnClickMarker() {
        mMap?.setOnMarkerClickListener { marker ->
            mapListener?.onMapClickMarker(marker)
            return@setOnMarkerClickListener true
        }
    }

    /**
     * Returning false lets the map's default handling run after the info window is shown, which
     * also centres the camera on the marker.
     */
    private fun setDefaultOnClickMarker(){
        mMap?.setOnMarkerClickListener { marker ->
            marker.showInfoWindow()
            return@setOnMarkerClickListener false
        }
    }

    private fun displayNodeItinerary(
        pickup: LocationPosition,
        dropoff: LocationPosition,
        stops: ArrayList<PNode>?
    ) {
        // Clearing the previous pickup, dropoff, stops and ride line first means displayMarker
        // finds no stored marker and creates fresh ones at the new positions. mItineraryClears is
        // not bumped, so walks already requested still draw.
        removeNodeItinerary()
        val nodePickup = LatLng(pickup.position.latitude, pickup.position.longitude)
        val nodeDropoff = LatLng(dropoff.position.latitude, dropoff.position.longitude)
        val stopPositions = getStopsLatLng(stops)

        displayMarker(MarkerType.PICKUP, pickup.position.address, nodePickup, showInfo = false)
        displayMarker(MarkerType.DROPOFF, dropoff.position.address, nodeDropoff, showInfo = false)
        displayStopMarkersIfNeeded(stops)
        displayPolyline(nodePickup, nodeDropoff, stopPositions)
    }

    /**
     * Only the address end gets a marker here; the node end is marked by displayNodeItinerary.
     */
    private fun displayWalkItineraryToPoint(
        context: Context,
        addressPosition: LocationPosition,
        pointPosition: LocationPosition,
        directionType: DirectionType
    ) {
        val addressLatLng = LatLng(addressPosition.position.latitude, addressPosition.position.longitude)
        val pointLatLng = LatLng(pointPosition.position.latitude, pointPosition.position.longitude)
        // WALK_DEPARTURE and WALK_FROM_GEOLOCATION both use the DEPARTURE marker and WALK_ARRIVAL
        // the ARRIVAL one; a marker already stored for that role is reused at its old position.
        displayMarker(getAddressMarkerType(directionType), addressPosition.position.address, addressLatLng, showInfo = false)
        displayWalkPolyline(context, addressLatLng, pointLatLng, directionType)
    }

    private fun displayStopMarkersIfNeeded(stops: ArrayList<PNode>?) {
        stops?.let {
            for (stop in it)
                displayStopMarker(stop)
        }
    }

    private fun displayStopMarker(stop: PNode) {
        val stopPosition = LatLng(stop.position.latitude, stop.position.longitude)
        displayMarker(MarkerType.INTERMEDIATE_STOP, stop.name, stopPosition, showInfo = false)
    }

    /**
     * Points run pickup, then the stops in list order, then dropoff: with stops [A, B] the line
     * goes pickup, A, B, dropoff.
     */
    private fun displayPolyline(
        nodePickup: LatLng,
        nodeDropoff: LatLng,
        stops: ArrayList<LatLng>? = null
    ) {
        Logger.v(TAG, "DISPLAY POLYLINE")
        var points = ArrayList<LatLng>()
        points.add(nodePickup)
        if (stops != null)
            points.addAll(stops)
        points.add(nodeDropoff)
        drawPolyline(points)
    }

    private fun displayWalkPolyline(
        context: Context,
        origin: LatLng,
        destination: LatLng,
        directionType: DirectionType
    ) {
        Logger.v(TAG, "perform $directionType directions call")
        // The request is asynchronous. The polyline is drawn only when directions arrive, and not
        // when the map or the itinerary was cleared meanwhile. A failure is only logged, and no
        // walk is shown.
        val clears = mItineraryClears
        Ralbetia.osrmAPI.performWalkDirections(
            origin,
            destination,
            { if (clears == mItineraryClears) drawWalkPolyline(context, it, directionType) },
            { Logger.v(TAG, "Failed to find directions") })
    }

    private fun drawPolyline(points: ArrayList<LatLng>) {
        // The new line replaces the stored ride line. Before the map is ready, no line is added
        // and null is stored. A width of 5 and geodesic off give straight segments on the map
        // projection.
        val polylineOptions = MapTools.drawPolyline(points)
        storeRidePolyline(
            mMap?.addPolyline(
                polylineOptions
                    .width(5F)
                    .geodesic(false)
            )
        )
    }

    /**
     * Called from the directions callback with the route's points. The line is drawn as dots with
     * 8-pixel gaps in the colour MapTools gives the direction, then replaces the previous walk of
     * that direction.
     */
    private fun drawWalkPolyline(context: Context, points: List<LatLng>, directionType: DirectionType) {
        val polylineOptions = PolylineOptions()

        val pattern = listOf<PatternItem>(Dot(), Gap(8F))

        polylineOptions.color(ContextCompat.getColor(context, MapTools.getDirectionColor(directionType)))
        for (point in points) {
            polylineOptions.add(point)
        }
        val polyline = mMap!!.addPolyline(polylineOptions)
        polyline.pattern = pattern
        storeWalkPolyline(polyline, directionType)
    }

    private fun showCurvedPolyline(startLatLng: LatLng, endLatLng: LatLng) {
        // The curved line is not stored, so only clearMap removes it.
        val polylineOptions = MapTools.drawCurvedPolyline(startLatLng, endLatLng)
        mMap?.addPolyline(
            polylineOptions
                .width(5F)
                .geodesic(false)
        )
    }

    private fun getAddressMarkerType(directionType: DirectionType): MarkerType {
        return when (directionType) {
            DirectionType.WALK_FROM_GEOLOCATION, DirectionType.WALK_DEPARTURE -> MarkerType.DEPARTURE
            DirectionType.WALK_ARRIVAL -> MarkerType.ARRIVAL
        }
    }

    private fun getNodeMarkerType(directionType: DirectionType): MarkerType {
        return when (directionType) {
            DirectionType.WALK_FROM_GEOLOCATION, DirectionType.WALK_DEPARTURE -> MarkerType.PICKUP
            DirectionType.WALK_ARRIVAL -> MarkerType.DROPOFF
        }
    }

    /**
     * Only INTERMEDIATE_STOP uses markerLatLng; every other stored role has a single slot.
     */
    private fun getStoredMarker(type: MarkerType, markerLatLng: LatLng): Marker? {
        return when (type) {
            MarkerType.DEPARTURE -> mDepartureMarker
            MarkerType.PICKUP -> mPickupMarker
            MarkerType.DROPOFF -> mDropoffMarker
            MarkerType.ARRIVAL -> mDestinationMarker
            MarkerType.INTERMEDIATE_STOP -> getIntermediateStopMarker(markerLatLng)
            MarkerType.BUS -> null
            MarkerType.NODE -> null
            MarkerType.SELECTED_NODE -> null
        }
    }

    /**
     * Matches on exact coordinate equality, so a stop whose position differs in any digit counts
     * as new and gets its own marker.
     */
    private fun getIntermediateStopMarker(markerLatLng: LatLng): Marker? {
        mIntermediateStopMarkers?.let {
            for (marker in it) {
                val markerPosition = LatLng(marker.position.latitude, marker.position.longitude)
                if (markerPosition == markerLatLng)
                    return marker
            }
        }
        return null
    }

    /**
     * Null gives null, so displayPolyline joins pickup directly to dropoff; an empty list has the
     * same effect.
     */
    private fun getStopsLatLng(stops: ArrayList<PNode>?): ArrayList<LatLng>? {
        stops?.let {
            val stopsLatLng = ArrayList<LatLng>()
            for (stop in it)
                stopsLatLng.add(LatLng(stop.position.latitude, stop.position.longitude))
            return stopsLatLng
        }
        return null
    }

    private fun removeFullItinerary() {
        // Bumping the counter first makes walk directions requested earlier discard their result.
        // The bus marker and the geolocation walk are not removed here.
        mItineraryClears++
        removeDepartureMarkerFromMap()
        removeDestinationMarkerFromMap()
        removePickupMarkerFromMap()
        removeDropoffMarkerFromMap()
        removeIntermediateStopMarkers()
        removeDepartureWalkPolyline()
        removeDestinationWalkPolyline()
        removePolyline()
    }

    private fun removeNodeItinerary() {
        removePickupMarkerFromMap()
        removeDropoffMarkerFromMap()
        removeIntermediateStopMarkers()
        removePolyline()
    }

    /**
     * NODE and SELECTED_NODE markers are never stored, so there is nothing to remove for them.
     */
    private fun removeMarker(type: MarkerType) {
        when (type) {
            MarkerType.DEPARTURE -> removeDepartureMarkerFromMap()
            MarkerType.PICKUP -> removePickupMarkerFromMap()
            MarkerType.DROPOFF -> removeDropoffMarkerFromMap()
            MarkerType.ARRIVAL -> removeDestinationMarkerFromMap()
            MarkerType.INTERMEDIATE_STOP -> removeIntermediateStopMarkers()
            MarkerType.BUS -> removeBusMarker()
            MarkerType.NODE -> {
            }
            MarkerType.SELECTED_NODE -> {
            }
        }
    }

    /**
     * Each remove helper takes its element off the map and nulls the field, so a second call does
     * nothing and the next display creates a new element.
     */
    private fun removePolyline() {
        Logger.v(TAG, " REMOVE RIDE POLYLINE")
        mPolyline?.remove()
        mPolyline = null
    }

    private fun removeDepartureWalkPolyline() {
        Logger.v(TAG, " REMOVE DEPARTURE WALK POLYLINE")
        mDepartureWalkPolyline?.remove()
        mDepartureWalkPolyline = null
    }

    private fun removeDestinationWalkPolyline() {
        Logger.v(TAG, " REMOVE DESTINATION WALK POLYLINE")
        mDestinationWalkPolyline?.remove()
        mDestinationWalkPolyline = null
    }

    private fun removeGeolocationWalkPolyline() {
        Logger.v(TAG, " REMOVE GEOLOCATION WALK POLYLINE")
        mGeolocationWalkPolyline?.remove()
        mGeolocationWalkPolyline = null
    }

    private fun removePickupMarkerFromMap() {
        Logger.v(TAG, " REMOVE PICKUP MARKER")
        mPickupMarker?.remove()
        mPickupMarker = null
    }

    private fun removeDropoffMarkerFromMap() {
        Logger.v(TAG, " REMOVE DROPOFF MARKER")
        mDropoffMarker?.remove()
        mDropoffMarker = null
    }

    private fun removeDepartureMarkerFromMap() {
        Logger.v(TAG, " REMOVE DEPARTURE MARKER")
        mDepartureMarker?.remove()
        mDepartureMarker = null
    }

    private fun removeDestinationMarkerFromMap() {
        Logger.v(TAG, " REMOVE DESTINATION MARKER")
        mDestinationMarker?.remove()
        mDestinationMarker = null
    }

    /**
     * All stop markers go at once, together with the list; a single stop cannot be removed this
     * way.
     */
    private fun removeIntermediateStopMarkers() {
        mIntermediateStopMarkers?.let {
            for (marker in it) {
                Logger.v(TAG, " REMOVE INTERMEDIATE STOP MARKERS")
                marker.remove()
            }
        }
        mIntermediateStopMarkers = null
    }

    private fun removeBusMarker() {
        Logger.v(TAG, " REMOVE BUS MARKER")
        mBusMarker?.remove()
        mBusMarker = null
    }

    /**
     * NODE and SELECTED_NODE markers are drawn but not kept.
     */
    private fun storeMarker(marker: Marker, type: MarkerType) {
        when (type) {
            MarkerType.DEPARTURE -> storeDepartureMarker(marker)
            MarkerType.PICKUP -> storePickupMarker(marker)
            MarkerType.DROPOFF -> storeDropoffMarker(marker)
            MarkerType.ARRIVAL -> storeDestinationMarker(marker)
            MarkerType.INTERMEDIATE_STOP -> storeIntermediateStop(marker)
            MarkerType.BUS -> storeBusMarker(marker)
            MarkerType.NODE -> {
            }
            MarkerType.SELECTED_NODE -> {
            }
        }
    }

    private fun storeDepartureMarker(marker: Marker) {
        removeDepartureMarkerFromMap()
        mDepartureMarker = marker
    }

    private fun storeDestinationMarker(marker: Marker) {
        removeDestinationMarkerFromMap()
        mDestinationMarker = marker
    }

    private fun storePickupMarker(marker: Marker) {
        removePickupMarkerFromMap()
        mPickupMarker = marker
    }

    private fun storeDropoffMarker(marker: Marker) {
        removeDropoffMarkerFromMap()
        mDropoffMarker = marker
    }

    /**
     * Stop markers accumulate; the list is reset only by removeIntermediateStopMarkers, which
     * displayNodeItinerary calls before adding new stops.
     */
    private fun storeIntermediateStop(marker: Marker) {
        if (mIntermediateStopMarkers.isNullOrEmpty())
            mIntermediateStopMarkers = ArrayList()
        mIntermediateStopMarkers?.add(marker)
    }

    private fun storeBusMarker(marker: Marker) {
        mBusMarker = marker
    }

    /**
     * Accepts null, as drawPolyline passes when the map was not ready.
     */
    private fun storeRidePolyline(polyline: Polyline?) {
        removePolyline()
        Logger.v(TAG, "STORE RIDE POLYLINE")
        mPolyline = polyline
    }

    private fun storeDepartureWalkPolyline(polyline: Polyline) {
        removeDepartureWalkPolyline()
        mDepartureWalkPolyline = polyline
    }

    private fun storeDestinationWalkPolyline(polyline: Polyline) {
        removeDestinationWalkPolyline()
        mDestinationWalkPolyline = polyline
    }

    private fun storeGeolocationWalkPolyline(polyline: Polyline) {
        removeGeolocationWalkPolyline()
        mGeolocationWalkPolyline = polyline
    }

    private fun storeWalkPolyline(polyline: Polyline, directionType: DirectionType) {
        when (directionType) {
            DirectionType.WALK_FROM_GEOLOCATION -> storeGeolocationWalkPolyline(polyline)
            DirectionType.WALK_DEPARTURE -> storeDepartureWalkPolyline(polyline)
            DirectionType.WALK_ARRIVAL -> storeDestinationWalkPolyline(polyline)
        }
    }

    /**
     * False when no pickup marker is stored, since null never equals a LatLng.
     */
    private fun isSamePickupPosition(pickupPosition: LatLng): Boolean {
        val storedMarkerPosition = mPickupMarker?.let {
            LatLng(it.position.latitude, it.position.longitude)
        }
        return storedMarkerPosition == pickupPosition
    }

    private fun isSameDropoffPosition(dropoffPosition: LatLng): Boolean {
        val storedMarkerPosition = mDropoffMarker?.let {
            LatLng(it.position.latitude, it.position.longitude)
        }
        return storedMarkerPosition == dropoffPosition
    }

    /**
     * True only when both markers exist at the given positions and the stops match. With no
     * markers stored it is false, so a first itinerary is always drawn.
     */
    private fun isSameNodeItinerary(pickup: LatLng, dropoff: LatLng, stops: ArrayList<PNode>?): Boolean {
        val markerPickup = mPickupMarker?.let {
            LatLng(it.position.latitude, it.position.longitude)
        }
        val markerDropoff = mDropoffMarker?.let {
            LatLng(it.position.latitude, it.position.longitude)
        }
        return markerPickup == pickup && markerDropoff == dropoff && isSameIntermediateStops(stops)
    }

    // Every given stop is compared against every stored stop marker
    private fun isSameIntermediateStops(stops: ArrayList<PNode>?): Boolean {
        // Null stops count as the same; stops given while no stop markers are stored count as
        // different. Stored stops at A and B with given stops [A] give true.
        stops?.let {
            val storedStops = mIntermediateStopMarkers
            storedStops?.let {
                for (stop in stops) {
                    val stopPosition = LatLng(stop.position.latitude, stop.position.longitude)
                    if (storedStops.none { marker -> LatLng(marker.position.latitude, marker.position.longitude) == stopPosition })
                        return false
                }
            } ?: return false
        }
        return true
    }

    private fun isSamePosition(oldLocation: LatLng, newLocation: LatLng): Boolean {
        return oldLocation == newLocation
    }

}
