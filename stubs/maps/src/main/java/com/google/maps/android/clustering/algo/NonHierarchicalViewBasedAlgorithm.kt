// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm (android-maps-utils):
// items around the visible area are grouped by their distance on screen at the camera's zoom.
package com.google.maps.android.clustering.algo

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow

class NonHierarchicalViewBasedAlgorithm<T : ClusterItem>(private val screenWidth: Int, private val screenHeight: Int) {
    private class StaticCluster<T : ClusterItem>(override val position: LatLng, override val items: List<T>) : Cluster<T> {
        override val size get() = items.size
    }

    /**
     * Only items within one screen width and height of the camera target are kept. Each cluster starts at the first
     * item not yet grouped and takes every ungrouped item within MAX_DISTANCE_DP/2 of it on both axes.
     */
    internal fun getClusters(items: Collection<T>, camera: CameraPosition): Set<Cluster<T>> {
        val worldSize = CameraUpdateFactory.WORLD_DP * 2.0.pow(camera.zoom.toDouble())
        fun x(p: LatLng) = (p.longitude + 180) / 360 * worldSize
        fun y(p: LatLng) = (1 - CameraUpdateFactory.mercatorY(p.latitude) / PI) / 2 * worldSize
        val left = items.filter {
            abs(x(it.position) - x(camera.target)) <= screenWidth && abs(y(it.position) - y(camera.target)) <= screenHeight
        }.toMutableList()
        val clusters = LinkedHashSet<Cluster<T>>()
        while (left.isNotEmpty()) {
            val first = left.first().position
            val members = left.filter {
                abs(x(it.position) - x(first)) <= MAX_DISTANCE_DP / 2 && abs(y(it.position) - y(first)) <= MAX_DISTANCE_DP / 2
            }
            left.removeAll(members.toSet())
            clusters += StaticCluster(first, members)
        }
        return clusters
    }

    private companion object {
        const val MAX_DISTANCE_DP = 100.0
    }
}
