/*
 * Holds a shared DeepNode linking Nodes.menuRides to Nodes.currentrideFunnel.
 */
package io.ralbetia.padamvx.navigation.nodes

class DeepNodes {

    companion object {
        val myRide = DeepNode(Nodes.menuRides, Nodes.currentrideFunnel)
    }
}
