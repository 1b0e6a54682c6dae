/*
 * Draws PNode cluster items as pin markers whose snippet repeats the item's title, groups them
 * into a cluster marker only when more than four fall together, and paints every cluster in the
 * same light grey. PNodeClusterManager installs this renderer, which only overrides the styling
 * hooks.
 */
package io.ralbetia.padamvx.utils.map.cluster

import android.content.Context
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import io.ralbetia.padamvx.R

/**
 * Marker Cluster Renderer for PNode
 */
class PNodeMarkerClusterRenderer(private val context: Context, map: GoogleMap, clusterManager: ClusterManager<PNodeClusterItem>) : DefaultClusterRenderer<PNodeClusterItem>(context, map, clusterManager) {

    /**
     * set icon and snippet of the node marker
     */
    override fun onBeforeClusterItemRendered(item: PNodeClusterItem, markerOptions: MarkerOptions) {
        // Every item gets the same pin image, whatever marker type the manager gives its node.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_node))?.snippet(item.title)
    }

    /**
     * when to display node in a cluster
     */
    override fun shouldRenderAsCluster(cluster: Cluster<PNodeClusterItem>): Boolean {
        // A cluster of 4 still shows as 4 separate pins; a cluster of 5 becomes one cluster
        // marker.
        return cluster.size > 4
    }

    /**
     * cluster color
     */
    override fun getColor(clusterSize: Int): Int {
        // The clusterSize argument is not used, so the colour does not change with size.
        return ContextCompat.getColor(context, R.color.colorLightGrey)
    }

}
