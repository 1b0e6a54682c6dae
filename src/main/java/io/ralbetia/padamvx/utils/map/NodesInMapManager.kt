/*
 * Keeps the node layer of the map in step with the user's choices. displayNodes fetches nodes
 * through Ralbetia.api, hands them to the cluster manager and switches the map into cluster mode
 * through the MapActions delegate. Pickup, dropoff and selection are forwarded to the cluster
 * manager and mirrored in local fields. Those fields decide whether a separate selected-node
 * marker is drawn. disable empties the clusters and leaves cluster mode.
 */
package io.ralbetia.padamvx.utils.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import io.ralbetia.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterManager
import io.ralbetia.padamvx.utils.map.interfaces.MapActions

class NodesInMapManager(private val mapActionsDelegate: MapActions,private val clusterManager: PNodeClusterManager
                        ){
    companion object {
        private val TAG: String = NodesInMapManager::class.java.simpleName
        /**
         * Passed as the limit argument of searchNodes.
         */
        private const val NODES_LIMIT = 10000
    }

    private var mNodesList: ArrayList<PNode>? = null
    private var mPickupNode: PNode? = null
    private var mDropoffNode: PNode? = null
    /**
     * This is the only marker this class adds itself. It is removed before another node is shown
     * as selected and when a pickup or dropoff is set.
     */
    private var mSelectedNodeMarker: Marker? = null

    private fun initClusterOnMap(nodes: ArrayList<PNode>){
        // Without a map nothing is clustered, although the fetched list is still kept in
        // mNodesList.
        if (mapActionsDelegate.getMap() != null) {
            Logger.v(TAG, "___STATE init cluster map")
            clusterManager.initNodeClusterOnMap(nodes)
            mapActionsDelegate.setClusterMode(clusterManager)
        }
    }

    private fun unSelectPreviousNodeMarker(){
        Logger.v(TAG, "unselect node")
        mSelectedNodeMarker?.let {
            mapActionsDelegate.removeMarker(it)
        }
    }

    private fun showSelectedNode(node:PNode){
        mapActionsDelegate.getMap()?.let { _ ->
            unSelectPreviousNodeMarker()
            // Pickup and dropoff nodes get no extra selected marker. Matching is done by id, not
            // by object identity.
            if (!isSelectedNodePickupOrDropoff(node)) {
                val latLng: LatLng = LatLng(node.position.latitude, node.position.longitude)
                val marker = mapActionsDelegate.displayMarker(MarkerType.SELECTED_NODE, node.name, latLng, node.id, false)
                storeCurrentNodeMarker(marker)
            }
        }
    }

    private fun isSelectedNodePickupOrDropoff(node: PNode):Boolean{
        mPickupNode?.let {
            if (node.id == it.id) return true
        }
        mDropoffNode?.let {
            if (node.id == it.id) return true
        }
        return false
    }

    private fun storeCurrentNodeMarker(marker: Marker?) {
        // A null marker leaves the previous reference in place.
        marker?.let { mSelectedNodeMarker = it }

    }

    private fun storePickupNode(pickupNode: PNode) {
        Logger.v(TAG, "store pickup node")
        mPickupNode = pickupNode
    }

    private fun storeDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "store dropoff node")
        mDropoffNode = dropoffNode
    }

    /*** PUBLIC ***/

    /**
     * get All nodes available for map
     */
    fun displayNodes(
            success: ()-> Unit,
            failure: (String) -> Unit
            ) {
        // On success the list is stored and the cluster is built before the caller is told. The
        // failure callback receives only the error message, and the second argument is dropped.
        Logger.v(TAG, "___STATE get nodes from API + display")
        Ralbetia.api.searchNodes(null,
                null,
                null,
                NODES_LIMIT,
                success = {
                    mNodesList = it
                    initClusterOnMap(mNodesList!!)
                    success()
                },
                failure = { error, _ ->
                    failure(error)
                }
        )

    }

    fun setPickupNode(pickupNode: PNode) {
        Logger.v(TAG, "set pickup node")
        // The selected marker is removed first so it does not stay on the map once the node
        // becomes the pickup.
        unSelectPreviousNodeMarker()
        clusterManager.setPickupNode(pickupNode)
        storePickupNode(pickupNode)
    }

    fun setDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "set dropoff node")
        unSelectPreviousNodeMarker()
        clusterManager.setDropoffNode(dropoffNode)
        storeDropoffNode(dropoffNode)
    }

    fun clearNodes() {
        Logger.v(TAG, "clear nodes")
        // Only the references are dropped; markers already on the map are not removed here.
        mSelectedNodeMarker = null
        mDropoffNode = null
        mPickupNode = null
    }

    fun selectNode(selectedNode:PNode) {
        Logger.v(TAG, "select node")
        clusterManager.selectNode(selectedNode)
        showSelectedNode(selectedNode)
    }

    fun disable(){
        Logger.v(TAG,"disable")
        // Clusters are removed before cluster mode is switched off, and the selected marker is
        // removed last.
        clusterManager.removeAll()
        mapActionsDelegate.disableClusterMode()
        unSelectPreviousNodeMarker()
    }
}
