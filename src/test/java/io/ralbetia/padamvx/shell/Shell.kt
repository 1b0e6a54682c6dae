package io.ralbetia.padamvx.shell

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.stubs.server.StandInServer
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn.ok
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar
import java.util.UUID

/** What the shell tests share: a stand-in with the territory's payment switch set, a user's steps, dialogs. */
object Shell {
    private val servers = HashMap<Boolean, StandInServer>()

    /**
     * Moves the app's API (as the SDK's server switch does) to a stand-in of its own, with fresh accounts, whose territory
     * has payment on or off. The card vault and the marketing events stay on the app's stand-in.
     */
    fun useServer(payment: Boolean) {
        val server = servers.getOrPut(payment) {
            val dir = Files.createTempDirectory("standin").toFile().apply { deleteOnExit() }
            File("stubs/server/data").listFiles()!!.forEach { it.copyTo(File(dir, it.name)).deleteOnExit() }
            val parameters = JSONObject(File(dir, "parameters.json").readText())
            parameters.getJSONArray("territories").getJSONObject(0).getJSONObject("payment_features").put("is_enable", payment)
            File(dir, "parameters.json").writeText(parameters.toString())
            StandInServer(0, dir).start()
        }
        Ralbetia.server = PServer(if (payment) "paiement" else "gratuit", server.url)
    }

    fun signUp() = ok<Any?> { s, f ->
        val password = "motdepasse1"
        Ralbetia.loginService.signUp("shell-${UUID.randomUUID().toString().take(8)}@exemple.fr", password, password,
            "Alice", "Durand", "+33600000002", false, s) { m, c, _ -> f(m, c) }
    }

    /** The launcher screen, then the page it goes to. */
    fun launch(): Activity {
        AppDriver.start(SplashActivity::class.java)
        return AppDriver.follow()
    }

    fun search(): List<PProposition> {
        fun place(name: String, lat: Double, lng: Double) = PPosition(PositionType.GOOGLE, name, name, lat, lng)
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 10) }.time
        Ralbetia.bookingSearchService.run {
            setDeparture(place("Médiathèque", 45.1895, 5.7230)); setDestination(place("Clinique des Alpes", 45.1980, 5.7435))
            setRequestType(RequestType.DATE); setDate(date)
        }
        return ok { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }
    }

    /** A ride booked (paid on board) by the signed-in user. */
    fun book(): PBooking {
        val proposition = search().first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        return ok { s, f -> Ralbetia.api.validateBooking(request.id, proposition.id, SimplePaymentParams.onboard, null, { b, _ -> s(b) }, f) }
    }

    /**
     * Idles the main looper until [done] holds, moving its clock on so that frames run (layout passes, global layout
     * listeners, list items, animations), for at most [timeoutMs].
     */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    /** Clicks the row (the nearest clickable parent) that shows [text]. */
    fun clickRow(root: View, text: String) {
        var view = AppDriver.find(root) { it is TextView && it.text?.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(root)}")
        while (!view!!.hasOnClickListeners()) view = view.parent as? View ?: throw AssertionError("\"$text\" is not clickable")
        view.performClick()
        until(300) { false }
    }

    fun openDrawer(main: MainActivity) {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue("drawer closed", until { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })
    }

    /** The dialog shown last, once it is there. */
    fun dialog(): Dialog {
        var dialog: Dialog? = null
        assertTrue("no dialog", until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.also { dialog = it } != null })
        return dialog!!
    }

    private fun Dialog.button(which: Int): Button? = (this as? AlertDialog)?.getButton(which) ?: (this as android.app.AlertDialog).getButton(which)

    fun Dialog.press(which: Int) {
        button(which)!!.performClick()
        until(300) { false }
    }

    fun Dialog.buttons() = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
        .mapNotNull { button(it)?.takeIf { b -> b.visibility == View.VISIBLE }?.text?.toString() }
}
