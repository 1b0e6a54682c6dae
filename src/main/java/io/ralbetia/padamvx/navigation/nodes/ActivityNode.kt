/*
 * Base activity for navigation screens. Constructor flags decide whether the action bar is shown
 * with the page name from Nodes.getPageName or hidden with an empty title. They also decide
 * whether the up arrow is shown and whether back returns to the previous screen. Inputs arrive as
 * a serializable HashMap under EXTRA_HASHMAP, and the deeplink data and path are read from that
 * map.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.navigation.deepFinish

abstract class ActivityNode(private val hideActionBar : Boolean = false, private val backToPrevious : Boolean = true) : AppCompatActivity(), NavigationNode {

    /**
     * Read from EXTRA_IS_WORKFLOW in onCreate; it stays false when that extra is missing or is not
     * a Boolean.
     */
    var isDeepFinish = false

    companion object {
        const val EXTRA_HASHMAP = "extra-hashmap"
        const val EXTRA_IS_WORKFLOW = "extra-is-workflow"
        const val REQUEST_CODE_EXIT = 1
        const val EXTRA_POPUP = "extra-popup"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (hideActionBar) {
            hideAppBar()
        } else {
            displayAppBar()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(backToPrevious)

        (intent.getSerializableExtra(EXTRA_IS_WORKFLOW) as? Boolean)?.let {
            isDeepFinish = it
        }

        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A child started with REQUEST_CODE_EXIT that returns RESULT_OK closes this screen too,
        // through deepFinish for a workflow or finish otherwise.
        if (requestCode == REQUEST_CODE_EXIT && resultCode == Activity.RESULT_OK) {
            if (isDeepFinish) {
                deepFinish()
            } else {
                finish()
            }
        }
    }

    private fun displayAppBar () {
        supportActionBar?.show()
        title = Nodes.getPageName(name, this)
    }

    private fun hideAppBar() {
        supportActionBar?.hide()
        title = ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // Up finishes the activity directly without going through onBackPressed, so it never
            // reaches finishAffinity.
            item.itemId == android.R.id.home -> {
                finish()
                true
            }
            else ->  super.onOptionsItemSelected(item)
        }
    }

    private fun tintMenuIcons(menu: Menu) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val color = ContextCompat.getColor(this, R.color.colorText)
            DrawableCompat.setTint(item.icon, color)
        }
    }

    fun getData() : HashMap<String, Any?>? {
        // Null when the extra is absent or is not a HashMap; the cast does not check the key and
        // value types.
        return intent.getSerializableExtra(EXTRA_HASHMAP) as? HashMap<String, Any?>
    }

    fun getDeeplinkData() : HashMap<String, Any?>? {
        return getData()?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_DATA) as? HashMap<String, Any?>
    }

    /**
     * False when there is no data or the path entry is absent, not a String, or empty.
     */
    fun hasDeeplinkPath() : Boolean {
        val data = getData() ?: return false
        val path = data[DeeplinkDispatcher.EXTRA_DEEPLINK_PATH] as? String
        return !path.isNullOrEmpty()
    }

    override fun onBackPressed() {
        // Without backToPrevious, back closes this activity and all activities below it in the
        // task that share its affinity.
        if (backToPrevious) super.onBackPressed()
        else finishAffinity()
    }
}
