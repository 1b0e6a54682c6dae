package io.ralbetia.padamvx.navigation.nodes

/**
 * A page of the app, known by its key in Nodes.
 */
interface NavigationNode {
    val name: String
}
