package io.ralbetia.padamvx.booking

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.services.PositionType
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** The steps the booking tests share: an account of their own, the app started as a user starts it, the search. */
internal object BookingSteps {
    val mediatheque get() = PPosition(PositionType.GOOGLE, "Médiathèque", "4 rue de la République", 45.1895, 5.723)
    val clinique get() = PPosition(PositionType.GOOGLE, "Clinique des Alpes", "30 boulevard de l'Hôpital", 45.198, 5.7435)

    /** Signs a new account up through the SDK (no credit, no card) and returns its email. */
    fun newAccount(): String {
        val email = "booking-${UUID.randomUUID().toString().take(8)}@ralbetia.test"
        StandIn.ok<Any?> { ok, ko ->
            Ralbetia.loginService.signUp(email, "motdepasse1", "motdepasse1", "Léa", "Test", "+33600000042", false, { ok(it) }, { m, c, _ -> ko(m, c) })
        }
        return email
    }

    /** Starts the launcher page and follows the app to its main page; returns it with its home map fragment. */
    fun home(): Pair<ActivityController<MainActivity>, MapSearchFragment> {
        AppDriver.start(SplashActivity::class.java)
        val main = launch(MainActivity::class.java, AppDriver.nextStarted() ?: throw AssertionError("no main page"))
        var home: MapSearchFragment? = null
        waitFor { (main.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapSearchFragment)?.also { home = it }?.mapDelegate?.getMap() != null }
        return main to home!!
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent): ActivityController<A> {
        assertTrue("$intent", intent.component?.className == cls.name)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper, letting time pass frame by frame (layouts, HTTP replies), until [done] holds. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    fun shown(root: View, text: String): View? = AppDriver.find(root) { it is TextView && it !is android.widget.EditText && it.isShown && it.text?.toString() == text }

    /** Taps the row showing [text]: the nearest view up from the text that listens to clicks. */
    fun tapRow(root: View, text: String) {
        waitFor { shown(root, text) != null }
        tapRow(shown(root, text)!!)
    }

    fun tapRow(shown: View) {
        var view = shown
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next page the app asked for, if any. */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        assertTrue("${activity.resources.getResourceEntryName(id)} not shown", view.isShown)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Both places chosen, the search asked for from the home page, its propositions shown. */
    fun searchFromHome(home: MapSearchFragment) {
        Ralbetia.bookingSearchService.setDeparture(mediatheque)
        Ralbetia.bookingSearchService.setDestination(clinique)
        tap(home.requireActivity(), R.id.button_go)
        waitFor { home.view!!.findViewById<View>(R.id.btn_book).isShown }
    }

    /** From the home page to the payment page of the first proposition. */
    fun payRide(): PayRideActivity {
        val (main, home) = home()
        searchFromHome(home)
        tap(main.get(), R.id.btn_book)
        val pay = launch(PayRideActivity::class.java, AppDriver.nextStarted()!!).get()
        waitFor { pay.findViewById<View>(R.id.block_payment_mode_selection).isShown && ShadowDialog.getLatestDialog()?.isShowing != true }
        return pay
    }

    /** The booking the app hands to the ride page once it is made (Router.jumpTo to the main page). */
    fun bookedRide(timeoutMs: Long = 10_000): org.json.JSONObject {
        var jump: Intent? = null
        waitFor(timeoutMs) { started()?.also { jump = it } != null || error() != null }
        assertTrue(error() ?: "", jump != null)
        @Suppress("UNCHECKED_CAST")
        val data = jump!!.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        return org.json.JSONObject(data["extra-booking"] as String)
    }

    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun dialogText(d: Dialog): String = d.findViewById<TextView>(android.R.id.message)?.text.toString()

    /** The message of the dialog shown, if it is one (not the loading one). */
    fun error(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotEmpty() }

    fun credits(): Double = StandIn.ok<Any?> { ok, ko -> Ralbetia.walletTool.getCustomerWallet(io.ralbetia.padamvx.App.appPaymentProvider, { ok(it) }, ko) }
        .let { (it as io.ralbetia.models.backend.PWallet).creditBalance }
}
