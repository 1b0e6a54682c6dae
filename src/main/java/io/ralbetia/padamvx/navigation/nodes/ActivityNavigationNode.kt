package io.ralbetia.padamvx.navigation.nodes

import android.app.Activity

/**
 * A page shown by its own Activity.
 */
interface ActivityNavigationNode : NavigationNode {
    val activityClass: Class<out Activity>
}

class ActivityNodes(override val activityClass: Class<out Activity>, override val name: String) : ActivityNavigationNode
