package io.ralbetia.padamvx.rides

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.UUID

/** The rides tests' steps: an account of their own with bookings made through the SDK, the ride pages opened as the app opens them. */
internal object RidesSteps {
    val app get() = RuntimeEnvironment.getApplication()
    val server get() = StandIn.server
    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A new customer signed up and loaded as the splash leaves one, with the server's parameters. */
    fun newAccount() {
        ok<Any?> { s, f -> ParametersManager.fetch(null, { a, _ -> s(a) }, f) }
        val email = "rides-${UUID.randomUUID().toString().take(8)}@ralbetia.test"
        ok<Any?> { s, f -> Ralbetia.loginService.signUp(email, "motdepasse1", "motdepasse1", "Paul", "Martin", "+33600000077", false, s) { m, c, _ -> f(m, c) } }
        ok<Any?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }
    }

    fun dayAt(days: Int, hour: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
    }.time

    private fun place(name: String, lat: Double, lng: Double) = PPosition(PositionType.GOOGLE, name, name, lat, lng)

    /** A ride from the library to the clinic (stops Mairie -> Hôpital) searched and booked, paid on board. */
    fun book(date: Date = dayAt(1, 10)): PBooking {
        Ralbetia.bookingSearchService.run {
            setDeparture(place("Médiathèque", 45.1895, 5.7230)); setDestination(place("Clinique des Alpes", 45.1980, 5.7435))
            setRequestType(RequestType.DATE); setDate(date)
        }
        val proposition = ok<List<io.ralbetia.models.backend.PProposition>> { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }.first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        return ok { s, f -> Ralbetia.api.validateBooking(request.id, proposition.id, SimplePaymentParams.onboard, null, { b, _ -> s(b) }, f) }
    }

    fun cancel(booking: PBooking) = ok<PBooking> { s, f -> Ralbetia.api.cancelBooking(booking.id, { b, _ -> s(b) }, f) }
    fun next() = ok<List<PBooking>> { s, f -> Ralbetia.api.getNextBookings(success = s, failure = f) }
    fun past() = ok<List<PBooking>> { s, f -> Ralbetia.api.getPastBookings(1, s, f) }
    fun cancelled() = ok<List<PBooking>> { s, f -> Ralbetia.api.getCancelledBookings(1, s, f) }

    /** Runs [block] with the backend's time set to [at], then gives the backend its own time back. */
    fun <T> at(at: Long, block: () -> T): T {
        server.clock = { at }
        try { return block() } finally { server.clock = { System.currentTimeMillis() } }
    }

    /** The live ride, opened as the rides list opens it: the booking's JSON text under "extra-booking". */
    fun liveRide(booking: PBooking): ActivityController<UpcomingRideActivity> =
        open(UpcomingRideActivity::class.java, hashMapOf("extra-booking" to booking.json.toString()))

    /** A past or cancelled ride's details, opened with the extras the past and cancelled lists build. */
    fun details(booking: PBooking, fragment: String): ActivityController<RideDetailsActivity> =
        open(RideDetailsActivity::class.java, hashMapOf("extra-booking-details" to booking, "extra-fragment-name" to fragment))

    fun <A : Activity> open(cls: Class<A>, data: HashMap<String, Any>): ActivityController<A> =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra(ActivityNode.EXTRA_HASHMAP, data)).setup().also { settle() }

    /** Runs the main looper, frames and delayed posts included, until [done] holds. */
    fun settle(done: () -> Boolean = { true }): Boolean =
        AppDriver.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    fun texts(a: Activity) = AppDriver.texts(a)

    /** Taps [v] as a finger would: it must be shown and enabled. */
    fun tap(v: View) {
        assertTrue("$v is not shown", v.isShown)
        assertTrue("$v is disabled", v.isEnabled)
        v.performClick()
        settle()
    }

    /** Taps the text [text] under [root], on the view that takes the click (it or a parent). */
    fun tap(root: View, text: String) {
        var v: View? = AppDriver.find(root) { it is TextView && it.isShown && it.text?.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(root)}")
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        tap(v ?: throw AssertionError("\"$text\" takes no click"))
    }

    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
    fun dialogTexts(): List<String> = dialog()?.let { AppDriver.texts(it.window!!.decorView) } ?: emptyList()

    /** Waits for a dialog showing [text] and returns it. */
    fun awaitDialog(text: String): Dialog {
        settle { dialogTexts().any { text in it } }
        assertTrue("no dialog \"$text\": ${dialogTexts()}", dialogTexts().any { text in it })
        return dialog()!!
    }

    fun tapInDialog(text: String) = tap(dialog()!!.window!!.decorView, text)
}
