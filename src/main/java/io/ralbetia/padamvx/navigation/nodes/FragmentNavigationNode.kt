package io.ralbetia.padamvx.navigation.nodes

import androidx.fragment.app.Fragment

/**
 * A page shown as a Fragment; each call of getFragment gives a new instance.
 */
interface FragmentNavigationNode : NavigationNode {
    fun getFragment(): Fragment
}

open class FragmentNodes(private val fragmentClass: Class<out Fragment>, override val name: String) : FragmentNavigationNode {
    override fun getFragment(): Fragment = fragmentClass.newInstance()
}
