/*
 * Callback interface for map events: the map becoming ready, taps on a node marker, on any marker
 * or on a cluster. Every method has an empty default body, so implementers override only what they
 * need.
 */
package io.ralbetia.padamvx.utils.map

import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem

interface MapStateListenerDelegate {

    fun onMapReady() {}

    fun onMapClickNodeMarker(node: PNode) {}

    fun onMapClickMarker(marker: Marker) {}

    fun onMapClickCluster(clusterManager: ClusterManager<PNodeClusterItem>) {}
}
