package io.ralbetia.padamvx.navigation.nodes

import androidx.appcompat.app.AppCompatActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.setFragmentTo

/**
 * An activity that shows fragment pages in one container; Router puts menu and fragment nodes there.
 */
abstract class FragmentNavigableActivity : AppCompatActivity() {

    fun showFragment(node: FragmentNavigationNode, data: HashMap<String, out Any?>? = null) {
        setFragmentTo(R.id.fragment_container, node.getFragment(), data)
    }
}
