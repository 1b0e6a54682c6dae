package io.ralbetia.padamvx

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import io.ralbetia.padamvx.navigation.Router
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityMenuNode
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes

/**
 * The main page: the drawer with the home page first. The popup of the user infos, or the data of a
 * deeplink, goes to the home page; a booking deeplink, or Router.jumpTo, opens its menu entry and then
 * its target page.
 */
class MainActivity : ActivityMenuNode() {
    override val name = Nodes.ACTIVITY_MAIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && !openJumpIfAny()) openFirstPage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openJumpIfAny()
    }

    private fun openFirstPage() {
        val path = if (hasDeeplinkData()) getData()?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_PATH) as? String else null
        val data = if (path != null) unWrapDeeplinkData() else getData()
        val deepNode = path?.let { DeeplinkDispatcher.getDeepNode(it) }
        if (deepNode != null) {
            open(deepNode.holder, deepNode.target, data)
        } else {
            forceSelectedItem(Nodes.mapSearchPage)
            showFragment(Nodes.mapSearchPage, data)
        }
    }

    private fun openJumpIfAny(): Boolean {
        val holder = Nodes.getNodeFor(intent.getStringExtra(Router.EXTRA_JUMP_HOLDER) ?: return false) as? MenuNavigationNode
        val target = Nodes.getNodeFor(intent.getStringExtra(Router.EXTRA_JUMP_TARGET) ?: "") as? ActivityNavigationNode
        if (holder == null || target == null) return false
        open(holder, target, getData())
        return true
    }

    private fun open(holder: MenuNavigationNode, target: ActivityNavigationNode, data: HashMap<String, Any>?) {
        showFragment(holder)
        // The menu rows exist only after the list's first layout.
        findViewById<View>(R.id.block_menu_items).doOnLayout { forceSelectedItem(holder) }
        navigateTo(target, data)
    }
}
