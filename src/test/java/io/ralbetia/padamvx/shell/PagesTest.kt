/*
 * Exercises MainActivity's drawer and the pages reached from it or from the toolbar menu. Most
 * tests start from signedInMain, which signs in and follows the splash to MainActivity. They then
 * drive views by their texts with tap, and wait with idleUntil or awaitDialog because pages and
 * dialogs fill in asynchronously. Started screens are checked through the intent nextStarted
 * returns, or entered with follow or start to go on inside them. The debug tests change the
 * payment setting through DebugSettingsActivity and check it once the splash has run again.
 */
package io.ralbetia.padamvx.shell

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.contact.ContactFeedbackActivity
import io.ralbetia.padamvx.contact.ContactFragment
import io.ralbetia.padamvx.debug_settings.DebugSettingsActivity
import io.ralbetia.padamvx.map.assistancemap.HelpWebviewActivity
import io.ralbetia.padamvx.shell.Shell.press
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationFullPageActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.data
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main page's drawer and the pages the shell offers: help and contact, banners, debug settings. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Signing in first makes the splash, followed by Shell.launch, end on MainActivity rather than
     * on sign-in.
     */
    private fun signedInMain(): MainActivity = AppDriver.signIn().let { Shell.launch() as MainActivity }

    @Test fun drawerListsThePagesAndOpensOne() {
        val main = signedInMain()
        Shell.openDrawer(main)
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        // Child 1 of the drawer layout is the drawer panel, and an alpha of 255 means its
        // background is fully opaque.
        assertEquals("the drawer is opaque over the home page", 255, main.findViewById<DrawerLayout>(R.id.drawer_layout).getChildAt(1).background.alpha)
        val pages = listOf(R.string.TITLE_BOOK_RIDE, R.string.TITLE_MY_RIDES, R.string.TITLE_WALLET, R.string.TITLE_HELP_AND_CONTACT).map { str(it) }
        // Filtering down to the expected titles checks that all four are there and in this order,
        // while other menu texts are ignored.
        assertEquals(pages, AppDriver.texts(main.findViewById<View>(R.id.block_menu_items)).filter { it in pages })
        assertTrue(AppDriver.texts(main).containsAll(listOf("v2.7.0.54", "Paramètres")))

        tap(main.findViewById<View>(R.id.block_menu_items), str(R.string.TITLE_HELP_AND_CONTACT))
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ContactFragment)
        assertEquals(str(R.string.TITLE_HELP_AND_CONTACT), main.title)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // computeScroll steps the drawer's slide forward on each check, so it can finish closing
        // while the loop idles.
        assertTrue(AppDriver.idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) })
    }

    @Test fun contactWritesToUsAndOpensTheTerritoryPages() {
        val main = signedInMain()
        Shell.openDrawer(main)
        tap(main.findViewById<View>(R.id.block_menu_items), str(R.string.TITLE_HELP_AND_CONTACT))
        val page = main.findViewById<View>(R.id.fragment_container)
        val rows = listOf(R.string.TITLE_CONTACT, R.string.ACTION_INFO_SERVICE, R.string.ACTION_INFO_ZONE, R.string.LABEL_TERMS_OF_USE).map { str(it) }
        // The page's texts serve as the failure message, so a failure shows what the page did
        // display.
        assertTrue(AppDriver.texts(page).toString(), AppDriver.idleUntil { AppDriver.texts(page).containsAll(rows) })

        tap(page, str(R.string.ACTION_INFO_SERVICE))
        val help = AppDriver.nextStarted()
        // The service row passes its URL in extra-url, and the webview started with that intent
        // must title its action bar with the row's label.
        assertEquals("https://example.org/service", data(help)["extra-url"])
        assertEquals(str(R.string.ACTION_INFO_SERVICE), AppDriver.start(HelpWebviewActivity::class.java, help).supportActionBar?.title)

        tap(page, str(R.string.TITLE_CONTACT))
        val form = AppDriver.follow() as ContactFeedbackActivity
        form.findViewById<Button>(R.id.btn_send).performClick()
        // With the comment empty, pressing send starts nothing within 300 ms.
        assertNull(AppDriver.nextStarted(300))
        form.findViewById<android.widget.EditText>(R.id.edt_comment).setText("Le chauffeur était très aimable.")
        form.findViewById<Button>(R.id.btn_send).performClick()
        // The started intent carries the mail in EXTRA_INTENT, as a chooser does, and the mail is
        // a SENDTO whose text is the typed comment.
        val mail = AppDriver.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("Le chauffeur était très aimable.", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun helpOpensTheZonePage() {
        val main = signedInMain()
        // The help item of the toolbar menu opens a dialog titled LABEL_HELP that lists the
        // service and zone entries.
        shadowOf(main).clickMenuItem(R.id.action_help)
        val dialog = awaitDialog(str(R.string.LABEL_HELP)).window!!.decorView
        assertTrue(AppDriver.texts(dialog).containsAll(listOf(R.string.LABEL_HELP, R.string.ACTION_INFO_SERVICE, R.string.ACTION_INFO_ZONE).map { str(it) }))
        tap(dialog, str(R.string.ACTION_INFO_ZONE))
        val help = AppDriver.nextStarted()
        assertEquals("https://example.org/zone", data(help)["extra-url"])
        assertEquals(str(R.string.ACTION_INFO_ZONE), AppDriver.start(HelpWebviewActivity::class.java, help).supportActionBar?.title)
    }

    /** The help dialog comes back after a rotation and still opens the zone page. */
    @Test fun helpSurvivesARotation() {
        AppDriver.signIn()
        // The activity is built directly with Robolectric so the controller is at hand to recreate
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppDriver.settle()
        shadowOf(main.get()).clickMenuItem(R.id.action_help)
        awaitDialog(str(R.string.LABEL_HELP))
        // recreate stands for the rotation, after which the dialog must be found again and still
        // work.
        main.recreate()
        tap(awaitDialog(str(R.string.LABEL_HELP)).window!!.decorView, str(R.string.ACTION_INFO_ZONE))
        assertEquals("https://example.org/zone", data(AppDriver.nextStarted())["extra-url"])
    }

    @Test fun bannerOpensItsFullPage() {
        val main = signedInMain()
        val banner = main.findViewById<View>(R.id.view_banner)
        // The banner text arrives later, so the test idles until it shows, reporting the banner's
        // texts on failure.
        assertTrue(AppDriver.texts(banner).toString(), AppDriver.idleUntil { AppDriver.texts(banner).contains("Horaires d'été") })
        banner.performClick()
        val page = AppDriver.follow() as NotificationFullPageActivity
        assertTrue(AppDriver.texts(page).contains("Du 1er juillet au 31 août, réservez vos trajets jusqu'à 22 h."))
        tap(page, str(R.string.ACTION_OK))
        // OK finishes the full page, and the banner on the main page must be hidden as well.
        assertTrue(page.isFinishing)
        assertFalse(banner.isShown)
    }

    /** A banner closed is not shown again; only the first event counts. */
    @Test fun aBannerIsShownOnce() {
        val main = signedInMain()
        val banner = main.findViewById<View>(R.id.view_banner)
        assertTrue(AppDriver.idleUntil { AppDriver.texts(banner).contains("Horaires d'été") })
        // The close icon dismisses the banner without opening its page.
        banner.findViewById<View>(R.id.imageView_notification_close).performClick()
        assertFalse(banner.isShown)
        // A fresh MainActivity gets two seconds and must then show no banner text at all.
        val again = AppDriver.start(MainActivity::class.java).findViewById<View>(R.id.view_banner)
        AppDriver.idleUntil(2000) { false }
        assertEquals(emptyList<String>(), AppDriver.texts(again))
    }

    /** Debug builds: the tunnel chosen (free ride, then pay ride) replaces the territory's payment switch after the restart. */
    @Test fun debugTunnelAppliesAfterRestart() {
        var main = signedInMain()
        assertTrue(ParametersManager.isPaymentEnabled)
        // The free tunnel must end with payment off and the paid tunnel with it on. The second
        // round also checks that the first round's choice left the other button unselected.
        for ((button, payment) in listOf(R.id.btn_free_tunnel to false, R.id.btn_paid_tunnel to true)) {
            Shell.openDrawer(main)
            tap(main.findViewById<View>(R.id.block_debug_settings), "Paramètres")
            val settings = AppDriver.follow() as DebugSettingsActivity
            assertFalse(settings.findViewById<View>(button).isSelected)
            settings.findViewById<View>(button).performClick()
            // Two confirmations follow the tap: after the first the button is selected, and after
            // the second the splash is started again.
            awaitDialog().press(BUTTON_POSITIVE)
            assertTrue(settings.findViewById<View>(button).isSelected)
            awaitDialog().press(BUTTON_POSITIVE)
            assertEquals(SplashActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
            main = Shell.launch() as MainActivity
            // The setting read after the restart must match the tunnel, and the Wallet entry
            // appears in the drawer only with payment on.
            assertEquals(payment, ParametersManager.isPaymentEnabled)
            Shell.openDrawer(main)
            assertEquals(payment, AppDriver.texts(main.findViewById<View>(R.id.block_menu_items)).contains(str(R.string.TITLE_WALLET)))
        }
    }

    /** With several territories the restart chooses none again: the tunnel chosen still replaces the switch of the user's pick. */
    @Test fun debugTunnelAppliesAfterRestartWithSeveralTerritories() {
        // The server has payment on and a second territory; ville is set as the current territory
        // before the tunnel is chosen.
        StandIn.useServer(payment = true, secondTerritory = true)
        AppDriver.signIn()
        AppDriver.fetchParameters()
        ParametersManager.setCurrentTerritoryParams("ville")
        // The settings screen is started directly, without going through MainActivity and the
        // drawer.
        AppDriver.start(DebugSettingsActivity::class.java).findViewById<View>(R.id.btn_free_tunnel).performClick()
        awaitDialog().press(BUTTON_POSITIVE)
        awaitDialog().press(BUTTON_POSITIVE)
        assertEquals(SplashActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        // With payment still on, the splash would ask the app's card vault, which knows no session of this server, and stop.
        assertTrue(Shell.launch() is MainActivity)
        // Payment must stay off after the restart even though the territory has it on.
        assertFalse(ParametersManager.isPaymentEnabled)
    }
}
