package io.ralbetia.padamvx.shell

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.testsupport.AppDriver
import org.junit.Assert.assertTrue

/** What the shell tests share: the launcher and the pages it goes to, the drawer, the dialogs' buttons. */
object Shell {
    /** The launcher screen (given [intent], or as the system starts it), then the page it goes to. */
    fun launch(intent: Intent? = null): Activity {
        AppDriver.start(SplashActivity::class.java, intent)
        return AppDriver.follow()
    }

    fun openDrawer(main: MainActivity) {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue("drawer closed", AppDriver.idleUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })
    }

    private fun Dialog.button(which: Int): Button? = (this as? AlertDialog)?.getButton(which) ?: (this as android.app.AlertDialog).getButton(which)

    fun Dialog.press(which: Int) {
        button(which)!!.performClick()
        AppDriver.idleUntil(300) { false }
    }

    fun Dialog.buttons() = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
        .mapNotNull { button(it)?.takeIf { b -> b.visibility == View.VISIBLE }?.text?.toString() }
}
