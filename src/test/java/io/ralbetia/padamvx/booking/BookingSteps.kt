package io.ralbetia.padamvx.booking

import android.app.Activity
import android.content.Intent
import android.view.View
import io.ralbetia.Ralbetia
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.clinique
import io.ralbetia.testsupport.AppDriver.data
import io.ralbetia.testsupport.AppDriver.dialog
import io.ralbetia.testsupport.AppDriver.dialogTexts
import io.ralbetia.testsupport.AppDriver.mediatheque
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The steps the booking tests share: the app started as a user starts it, the search. */
internal object BookingSteps {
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
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) = assertTrue("timed out", done() || AppDriver.idleUntil(timeoutMs, done))

    /** The next page the app asked for, if any. */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Taps the shown view with [id], as a finger would (the home sheet and the search fields share ids). */
    fun tap(activity: Activity, id: Int) =
        AppDriver.tap(AppDriver.find(activity.window.decorView) { it.id == id && it.isShown } ?: activity.findViewById(id))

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
        waitFor { pay.findViewById<View>(R.id.block_payment_mode_selection).isShown && dialog() == null }
        return pay
    }

    /** The booking the app hands to the ride page once it is made (Router.jumpTo to the main page). */
    fun bookedRide(timeoutMs: Long = 10_000): org.json.JSONObject {
        var jump: Intent? = null
        waitFor(timeoutMs) { started()?.also { jump = it } != null || dialogTexts().isNotEmpty() }
        assertTrue(dialogTexts().toString(), jump != null)
        return org.json.JSONObject(data(jump)["extra-booking"] as String)
    }
}
