/*
 * Checks where SplashActivity leads and what it loads on the way, using Shell.launch to follow it.
 * Depending on sign-in and on whether the territory has payment on, the splash goes to
 * SignInActivity or MainActivity. The drawer shows the wallet entry and balance only with payment
 * on. When the parameters, wallet or user-info calls fail, a dialog's buttons decide between
 * trying again and going to sign-in. The tests switch servers through Ralbetia.server or
 * StandIn.useServer to cause those failures.
 */
package io.ralbetia.padamvx.shell

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.shell.Shell.buttons
import io.ralbetia.padamvx.shell.Shell.press
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.StandIn
import io.ralbetia.utils.Toolbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start (splash) and the rules it rests on: the chain parameters, wallet, user infos, and its dialogs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The drawer is opened before reading so its entries are shown.
     */
    private fun drawerTexts(main: MainActivity): List<String> {
        Shell.openDrawer(main)
        return AppDriver.texts(main.findViewById<View>(R.id.block_menu_items))
    }

    @Test fun notSignedInGoesToSignIn() {
        // With nobody signed in, the splash follows straight to sign-in.
        assertEquals(SignInActivity::class.java.name, Shell.launch().javaClass.name)
    }

    /** The demo account (12 credits) on the app's own stand-in, whose territory has payment on. */
    @Test fun signedInWithPaymentGoesToMainAfterTheWallet() {
        AppDriver.signIn()
        // Dropping the user makes the later Camille check prove that the splash fetched the user
        // infos again.
        Ralbetia.user = null
        val main = Shell.launch() as MainActivity
        assertTrue(ParametersManager.isPaymentEnabled)
        assertTrue(Ralbetia.walletTool.creditBalance > 0)
        assertEquals("Camille", Ralbetia.user?.firstName)
        val entries = drawerTexts(main)
        // The drawer must show the wallet entry and the balance as formatted by
        // Toolbox.formatPrice.
        assertTrue(entries.toString(), entries.containsAll(listOf(str(R.string.TITLE_WALLET), Toolbox.formatPrice(Ralbetia.walletTool.creditBalance.toString()))))
    }

    @Test fun signedInWithoutPaymentGoesToMainWithoutWallet() {
        StandIn.useServer(payment = false)
        AppDriver.signIn()
        Ralbetia.user = null
        val main = Shell.launch() as MainActivity
        assertFalse(ParametersManager.isPaymentEnabled)
        // Without payment the balance stays at zero.
        assertEquals(0.0, Ralbetia.walletTool.creditBalance, 0.0)
        assertEquals("Camille", Ralbetia.user?.firstName)
        val entries = drawerTexts(main)
        assertTrue(entries.toString(), entries.contains(str(R.string.TITLE_HELP_AND_CONTACT)))
        assertFalse(entries.contains(str(R.string.TITLE_WALLET)))
    }

    @Test fun parametersUnreachableOfferRetryAndOk() {
        // A server under a path below the StandIn URL, used here so the parameters call fails.
        Ralbetia.server = PServer("hors service", StandIn.server.url + "/hors-service")
        AppDriver.start(SplashActivity::class.java)
        val first = awaitDialog()
        // The first dialog offers Retry as its positive button and OK as its negative one, in that
        // order.
        assertEquals(listOf(str(R.string.ACTION_RETRY), str(R.string.ACTION_OK)), first.buttons())
        // Retrying while the server is still down brings a new dialog instead of moving on, and no
        // screen starts within 500 ms.
        first.press(BUTTON_POSITIVE)
        val second = awaitDialog()
        assertNotSame(first, second)
        assertNull(AppDriver.nextStarted(500))
        Ralbetia.server = Ralbetia.defaultServer
        // With the default server back, retry goes through and, with nobody signed in, ends at
        // sign-in.
        second.press(BUTTON_POSITIVE)
        assertEquals(SignInActivity::class.java.name, AppDriver.nextStarted()?.component?.className)

        Ralbetia.server = PServer("hors service", StandIn.server.url + "/hors-service")
        AppDriver.start(SplashActivity::class.java)
        // OK, the negative button, gives up and also goes to sign-in.
        awaitDialog().press(BUTTON_NEGATIVE)
        assertEquals(SignInActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
    }

    /** A session the server no longer knows: the wallet (payment on) and the user infos (payment off) fail. */
    @Test fun expiredSessionOffersSignIn() {
        StandIn.useServer(payment = false)
        // Signing in on one server and then switching leaves the session unknown to the new one.
        AppDriver.signIn()
        StandIn.useServer(payment = true)
        AppDriver.start(SplashActivity::class.java)
        val wallet = awaitDialog()
        // With payment on, the wallet call fails first, with Retry and OK.
        assertEquals(listOf(str(R.string.ACTION_RETRY), str(R.string.ACTION_OK)), wallet.buttons())
        wallet.press(BUTTON_NEGATIVE)
        assertEquals(SignInActivity::class.java.name, AppDriver.nextStarted()?.component?.className)

        AppDriver.signIn()
        StandIn.useServer(payment = false)
        AppDriver.start(SplashActivity::class.java)
        val infos = awaitDialog()
        // With payment off, the user-infos failure offers only OK, which is the negative button
        // pressed next.
        assertEquals(listOf(str(R.string.ACTION_OK)), infos.buttons())
        infos.press(BUTTON_NEGATIVE)
        assertEquals(SignInActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
    }
}
