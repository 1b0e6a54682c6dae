// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils): draws each
// cluster as one marker (title = its size, icon colour = getColor(size)), or else each of its items as a marker.
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

@Suppress("UNUSED_PARAMETER")
open class DefaultClusterRenderer<T : ClusterItem>(context: Context, private val map: GoogleMap, clusterManager: ClusterManager<T>) {
    private val clusterMarkers = HashMap<Marker, Cluster<T>>()
    private val itemMarkers = HashMap<Marker, T>()

    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        markerOptions.title(item.title)
    }

    protected open fun shouldRenderAsCluster(cluster: Cluster<T>) = cluster.size >= 4

    /**
     * Every size gets the same colour here, while the real renderer shifts the hue with the
     * cluster size.
     */
    protected open fun getColor(clusterSize: Int) = 0xff3f51b5.toInt()

    /**
     * Every marker is redrawn at once on each call, while the real renderer works in the
     * background and animates the change.
     */
    internal fun render(clusters: Set<Cluster<T>>) {
        clear()
        for (cluster in clusters) {
            if (shouldRenderAsCluster(cluster)) {
                val options = MarkerOptions().position(cluster.position).title(cluster.size.toString())
                    .icon(BitmapDescriptor(0, getColor(cluster.size)))
                clusterMarkers[map.addMarker(options)] = cluster
            } else for (item in cluster.items) {
                val options = MarkerOptions().position(item.position)
                onBeforeClusterItemRendered(item, options)
                itemMarkers[map.addMarker(options)] = item
            }
        }
    }

    internal fun clear() {
        (clusterMarkers.keys + itemMarkers.keys).forEach { it.remove() }
        clusterMarkers.clear()
        itemMarkers.clear()
    }

    internal fun clusterOf(marker: Marker) = clusterMarkers[marker]
    internal fun itemOf(marker: Marker) = itemMarkers[marker]
}
