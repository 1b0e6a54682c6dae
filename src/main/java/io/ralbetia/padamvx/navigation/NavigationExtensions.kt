/*
 * Adds thin extension functions so that activities and fragments can call the Router without
 * passing themselves, forwarding the receiver and the optional data map. Most functions only
 * delegate. deepFinish instead sets RESULT_OK and finishes, and jumpTo also finishes the activity
 * unless finishCurrentPage is false.
 */
package io.ralbetia.padamvx.navigation

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.ralbetia.padamvx.navigation.bricks.interfaces.NavigationBrick
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.NavigationNode

// The data maps are HashMap<String, out Any?>: callers hand on maps read from extras, whose values may be null.
fun Activity.navigateTo(node: NavigationNode, data: HashMap<String, out Any?>? = null) {
    Router.navigateTo(node, this, data)
}

fun Activity.navigateWorkflowTo(node: NavigationNode, data: HashMap<String, out Any?>? = null) {
    // The cast throws ClassCastException unless node is an ActivityNavigationNode.
    Router.navigateWorkflowTo(node as ActivityNavigationNode, this, data)
}

fun Activity.deepFinish() {
    // The result is set before finish so that the calling activity receives RESULT_OK with no data
    // intent.
    setResult(Activity.RESULT_OK, null)
    finish()
}

fun Activity.jumpTo(deepNode: DeepNode, data: HashMap<String, out Any?>? = null, finishCurrentPage: Boolean = true) {
    // Router.jumpTo gets only the node and the data, not this activity; the current page is then
    // finished by default.
    Router.jumpTo(deepNode, data)
    if (finishCurrentPage)
        finish()
}

fun Activity.startOver() {
    Router.startOver(this)
}

fun AppCompatActivity.setFragmentTo(viewId: Int, fragmentToAdd: Fragment, data: HashMap<String, out Any?>? = null) {
    Router.setFragmentTo(viewId, fragmentToAdd, this, data)
}

fun Fragment.startOver() {
    Router.startOver(this)
}

fun Fragment.navigateTo(node: NavigationNode, data: HashMap<String, out Any?>? = null) {
    Router.navigateTo(node, this, data)
}

fun Fragment.navigateTo(navigationBrick: NavigationBrick, data: HashMap<String, out Any?>? = null) {
    Router.navigateTo(navigationBrick, this, data)
}
