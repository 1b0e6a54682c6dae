/*
 * Declares the map operations a map screen implements: drawing itineraries, walking polylines and
 * polygons, placing and removing typed markers, switching marker click handling and clustering,
 * and moving or clearing the camera zoom. The interface fixes only the signatures and default
 * arguments. What each call does to the GoogleMap is left to the implementing class.
 */
package io.ralbetia.padamvx.utils.map.interfaces

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.DirectionType
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem
import io.ralbetia.services.LocationPosition

/**
 *  Interface generic to any maps fragment.
 *  It provides the generic methods that have
 *  to be used by the maps displayed by the app
 */
interface MapActions {

    /**
     * Nullable, so callers must handle the case where no GoogleMap is available.
     */
    fun getMap() : GoogleMap?
    /**
     * intermediateStops is optional; withZoom defaults to true and the bounds margin to 200, the same
     * margin default as zoomOnMap.
     */
    fun displayFullItinerary(context: Context,
                             departure: LocationPosition,
                             pickup: LocationPosition,
                             dropoff: LocationPosition,
                             destination: LocationPosition,
                             intermediateStops: ArrayList<PNode>? = null,
                             withZoom: Boolean = true,
                             sizeBoundsMargin : Int = 200)

    fun displayItinerary(originType : MarkerType,
                         origin: LocationPosition,
                         destinationType : MarkerType,
                         destination: LocationPosition)

    /**
     * Default zoom level is 16, the same default that animateMapFocus uses.
     */
    fun focusOnLocation(latLng: LatLng, focus: Float = 16f)

    /**
     * Defaults are a stroke width of 1, fill transparency 0.4 and stroke transparency 1.
     */
    fun drawPolygon(latLngList: List<LatLng>,
                    strokeColor : Int,
                    fillColor: Int,
                    strokeWidth : Float =1f,
                    fillTransparencyValue: Float = 0.4f,
                    strokeTransparencyValue: Float = 1f)

    fun drawWalkPolyline(context : Context, origin : LatLng, destination : LatLng, directionType: DirectionType)

    /**
     * tag has a default but showInfo does not, so a call that omits tag must pass showInfo by
     * name. The returned Marker may be null.
     */
    fun displayMarker(type : MarkerType, title : String, position: LatLng, tag: Int? = null, showInfo: Boolean) : Marker?

    fun displayCurrentLocationMarker()

    fun clearMarker(type : MarkerType)

    fun removeMarker(marker: Marker)

    fun removeDepartureMarker()

    fun removePickupMarker()

    fun removeDropoffMarker()

    fun removeDestinationMarker()

    fun setCustomMarkerClick()

    fun setDefaultMarkerClick()

    /**
     * The caller builds and owns the ClusterManager; disableClusterMode takes no argument.
     */
    fun setClusterMode(mClusterManager : ClusterManager<PNodeClusterItem>)

    fun disableClusterMode()

    /**
     * The bounds margin defaults to 200, matching the sizeBoundsMargin default of
     * displayFullItinerary.
     */
    fun zoomOnMap(latLngs : Array<LatLng>, boundMarginSize: Int = 200)

    fun clearZoom()

    fun clearFullItinerary()

    fun animateMapFocus(latLng: LatLng, focus : Float = 16f)

    fun clearMap()
}
