package io.ralbetia.padamvx.navigation.nodes

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

/**
 * A drawer entry: a fragment page with its menu icon.
 */
interface MenuNavigationNode : FragmentNavigationNode {
    @get:DrawableRes
    val iconId: Int
}

class MenuNodes(fragmentClass: Class<out Fragment>, name: String, @DrawableRes override val iconId: Int) :
    FragmentNodes(fragmentClass, name), MenuNavigationNode
