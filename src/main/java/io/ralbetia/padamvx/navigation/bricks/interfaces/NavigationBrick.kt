package io.ralbetia.padamvx.navigation.bricks.interfaces

import io.ralbetia.padamvx.navigation.nodes.NavigationNode

/**
 * A reusable sub-flow, entered through its first page.
 */
interface NavigationBrick {
    val entry: NavigationNode
}
