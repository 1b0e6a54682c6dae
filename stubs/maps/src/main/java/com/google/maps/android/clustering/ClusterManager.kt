/*
 * Stand-in for android-maps-utils' marker clustering (com.google.maps.android.clustering): ClusterManager, Cluster
 * and ClusterItem, with the algorithm in algo/ and the renderer in view/. It clusters at once, on the calling
 * thread, and again each time the camera stops; the markers it draws are on the GoogleMap stand-in.
 */
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer

interface ClusterItem {
    val position: LatLng
    val title: String?
}

interface Cluster<T : ClusterItem> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}

open class ClusterManager<T : ClusterItem>(context: Context, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterClickListener<T : ClusterItem> { fun onClusterClick(cluster: Cluster<T>): Boolean }
    fun interface OnClusterItemClickListener<T : ClusterItem> { fun onClusterItemClick(item: T): Boolean }

    private val items = ArrayList<T>()
    private var algorithm = context.resources.displayMetrics.let { NonHierarchicalViewBasedAlgorithm<T>(it.widthPixels, it.heightPixels) }
    private var clusterClickListener: OnClusterClickListener<T>? = null
    private var itemClickListener: OnClusterItemClickListener<T>? = null

    /** Setting another renderer takes the markers of the previous one off the map. */
    var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
        set(value) {
            field.clear()
            field = value
        }

    fun setAlgorithm(algorithm: NonHierarchicalViewBasedAlgorithm<T>) { this.algorithm = algorithm }
    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) { clusterClickListener = listener }
    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) { itemClickListener = listener }

    fun clearItems() = items.clear()
    fun addItems(items: Collection<T>) { this.items.addAll(items) }
    fun cluster() = renderer.render(algorithm.getClusters(items, map.cameraPosition))

    override fun onCameraIdle() = cluster()

    /** A click on one of its markers goes to the cluster or item listener; other markers are not its own. */
    override fun onMarkerClick(marker: Marker): Boolean {
        renderer.clusterOf(marker)?.let { return clusterClickListener?.onClusterClick(it) ?: false }
        renderer.itemOf(marker)?.let { return itemClickListener?.onClusterItemClick(it) ?: false }
        return false
    }
}
