package io.ralbetia.padamvx.utils.map.cluster

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import io.ralbetia.models.backend.PNode

/**
 * One stop on the clustered map; the title is the node's name.
 */
class PNodeClusterItem(override val title: String, override val position: LatLng, val node: PNode) : ClusterItem
