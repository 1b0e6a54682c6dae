package io.ralbetia.padamvx.utils.map.cluster

import android.app.Activity
import android.util.DisplayMetrics

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm

import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.MapStateListenerDelegate

/**
 * ClusterManager for PNode
 */
class PNodeClusterManager(context: Activity, map: GoogleMap, nodeInMapListener: MapStateListenerDelegate) : ClusterManager<PNodeClusterItem>(context, map) {

    /*
    Constants
     */
    private val TAG = PNodeClusterManager::class.java.simpleName

    /*
    Variables
     */
    private lateinit var mClusterItemList: MutableList<PNodeClusterItem>
    private var mNodesHashMap: HashMap<PNode, MarkerType> = HashMap()
    private val nodeInMapListener: MapStateListenerDelegate = nodeInMapListener
    private lateinit var mClusterManagerRenderer: PNodeMarkerClusterRenderer

    init {
        setClusterAlgorithm(context)
        // The renderer takes this manager, so it is built after the superclass is ready, in init.
        setRenderer(context, map)
        manageOnClickClusterItem()
    }

    /**
     * init cluster on map
     * @param nodes: params given
     */
    fun initNodeClusterOnMap(nodes: ArrayList<PNode>) {
        Logger.v(TAG, "init cluster on map")
        mNodesHashMap = HashMap()
        val pNodeClusterItems: MutableList<PNodeClusterItem> = arrayListOf()
        for (node: PNode in nodes) {
            val nodePosition = LatLng(node.position.latitude, node.position.longitude)
            val name = node.name
            val pNodeClusterItem = PNodeClusterItem(name, nodePosition, node)
            pNodeClusterItems.add(pNodeClusterItem)
            mNodesHashMap[node] = MarkerType.NODE
        }
        // Clearing first replaces, rather than extends, the previous items. cluster() is needed
        // for the change to be drawn.
        clearItems()
        addItems(pNodeClusterItems)
        cluster()
    }

    /**
     * set new selectedNode
     * @param selectedNode: select a pNode
     */
    fun selectNode(selectedNode: PNode) {
        Logger.v(TAG, "select node")
        for ((node, markerType) in mNodesHashMap) {
            // Nodes match by name, not map key, so nodes sharing a name are treated alike. The
            // previously selected node goes back to a plain node, then the items are rebuilt
            // without the selected one.
            if (node.name == selectedNode.name) {
                mNodesHashMap[node] = MarkerType.SELECTED_NODE
            } else if (markerType == MarkerType.SELECTED_NODE) {
                mNodesHashMap[node] = MarkerType.NODE
            }
        }
        removeNodeClusterItem(selectedNode)
    }

    /**
     * set pickup node
     * @param pickupNode: params given
     */
    fun setPickupNode(pickupNode: PNode) {
        Logger.v(TAG, "set pickup node")
        for ((node, markerType) in mNodesHashMap) {
            when {
                // Writing to an existing key is not a structural change to the HashMap, so
                // iteration continues.
                node.name == pickupNode.name -> mNodesHashMap[node] = MarkerType.PICKUP
                // A pickup chosen while a dropoff is set empties the map and returns. Entries not
                // yet visited keep their previous type.
                markerType == MarkerType.DROPOFF -> {
                    removeAll()
                    return
                }
                else -> mNodesHashMap[node] = MarkerType.NODE
            }
        }
        removeNodeClusterItem(pickupNode)
    }

    /**
     * set dropoff node
     * @param dropoffNode: params given
     */
    fun setDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "set dropoff node")
        for ((node, markerType) in mNodesHashMap) {
            when {
                node.name == dropoffNode.name -> mNodesHashMap[node] = MarkerType.DROPOFF
                // This mirrors setPickupNode. An existing pickup clears every item and stops the
                // loop.
                markerType == MarkerType.PICKUP -> {
                    removeAll()
                    return
                }
                else -> mNodesHashMap[node] = MarkerType.NODE
            }
        }
        removeNodeClusterItem(dropoffNode)
    }

    /**
     * remove all the cluster items render on the map
     */
    fun removeAll() {
        clearItems()
        val listItem: MutableList<PNodeClusterItem> = arrayListOf()
        // Adding an empty list and reclustering redraws the map with no node markers.
        addItems(listItem)
        cluster()
    }

    /**
     * set cluster algorithm based on the screen size
     */
    private fun setClusterAlgorithm(context: Activity) {
//        algorithem to compute how node can convert in cluster
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        // Only nodes within a view-sized area around the camera are clustered, for example
        // 1080×1920 pixels.
        setAlgorithm(NonHierarchicalViewBasedAlgorithm(metrics.widthPixels, metrics.heightPixels))
    }

    private fun setRenderer(context: Activity, map: GoogleMap) {
        mClusterManagerRenderer = PNodeMarkerClusterRenderer(context, map, this)
        this.renderer = mClusterManagerRenderer
    }

    private fun manageOnClickClusterItem() {
        setOnClusterItemClickListener { pNodeClusterItem: PNodeClusterItem? ->
            nodeInMapListener.onMapClickNodeMarker(pNodeClusterItem!!.node)
            true
        }
    }

    /**
     * remove a cluster item on the map
     * @param node: to remove
     */
    private fun removeNodeClusterItem(node: PNode) {
        Logger.v(TAG, "remove cluster item ${node.name}")
        mClusterItemList = arrayListOf()
        for ((otherNode, markerType) in mNodesHashMap) {
            // Only plain NODE entries are kept, besides the given node. Pickup, dropoff and
            // selected nodes therefore leave the clustered set.
            if (otherNode.name != node.name && markerType == MarkerType.NODE) {
                val nodePosition = LatLng(otherNode.position.latitude, otherNode.position.longitude)
                val name = otherNode.name
                val pNodeClusterItem = PNodeClusterItem(name, nodePosition, otherNode)
                mClusterItemList.add(pNodeClusterItem)
            }
        }
        clearItems()
        addItems(mClusterItemList)
        cluster()
    }
}
