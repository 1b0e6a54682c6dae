/*
 * Drives each deeplink through DeeplinkDispatcher and checks that it hands a SplashActivity intent
 * on. The tests start the dispatcher with a VIEW intent, or for a push with the intent the
 * OneSignal open handler starts. Shell.launch then runs the splash with that intent and follows it
 * to MainActivity. There the tests look for the filled search, the pay screen, or My rides with
 * the ride opened over it. rideReached holds the checks shared by the booking link and the push,
 * and the last test counts the showcase overlays added to the ride page's content view.
 */
package io.ralbetia.padamvx.shell

import android.content.Intent
import android.net.Uri
import android.view.View
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.rideinfo.rides.RidesFragment
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.padamvx.rides.RidesSteps
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.book
import io.ralbetia.testsupport.AppDriver.data
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.str
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each deeplink kind, from a link or a push, reaching its screen through the splash; the tutorials of the ride page. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {
    /** Opens [link] as the system would, then follows the app to the splash and on. */
    private fun open(link: String): Intent? {
        // Starting the dispatcher with a VIEW intent mimics a tapped link; the intent returned by
        // nextStarted is what the tests check, and null means nothing was started.
        AppDriver.start(DeeplinkDispatcher::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        return AppDriver.nextStarted()
    }

    @Test fun searchLinkPrefillsTheHomeSearch() {
        AppDriver.signIn()
        // requested_seats=2 must come out as two standard seats, and the percent-encoded arrival
        // name must show decoded as Hôpital.
        val splash = open("exampleapp://home?departure_latitude=45.1905&departure_longitude=5.7150&departure_display_name=Gare" +
            "&destination_latitude=45.1990&destination_longitude=5.7420&arrival_display_name=H%C3%B4pital&requested_seats=2")
        assertEquals(SplashActivity::class.java.name, splash?.component?.className)
        val main = Shell.launch(splash) as MainActivity
        // The search block fills in asynchronously, so the test idles until both place names are
        // among its texts.
        assertTrue(AppDriver.idleUntil { AppDriver.texts(main.findViewById<View>(R.id.block_search_params)).containsAll(listOf("Gare", "Hôpital")) })
        assertEquals(2, Ralbetia.bookingSearchService.search.requestedStandardSeats)
    }

    @Test fun resetPasswordLinkHandsItsTokenOn() {
        // Nobody is signed in here, yet the token must still reach the splash inside the deeplink
        // data map.
        val splash = open("exampleapp://userzone/reset-password?token=abc123")
        assertEquals(SplashActivity::class.java.name, splash?.component?.className)
        assertEquals(mapOf("token" to "abc123"), data(splash)[DeeplinkDispatcher.EXTRA_DEEPLINK_DATA])
    }

    @Test fun propositionLinkSelectsItsProposition() {
        AppDriver.signIn()
        // Index 1 takes the second proposition, so a pass shows the link chose it rather than the
        // first in the list.
        val chosen = AppDriver.search()[1]
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!.id
        // Clearing the search leaves the link's request and proposition ids as the only source for
        // what the home page selects.
        Ralbetia.bookingSearchService.search = PBookingSearchService.Search()
        val splash = open("exampleapp://ride_details?request_id=$request&proposition_id=${chosen.id}")
        val main = Shell.launch(splash) as MainActivity
        val book = main.findViewById<View>(R.id.btn_book)
        assertTrue("no propositions on the home page", AppDriver.idleUntil { book.isShown })
        // Idling 500 ms on a condition that never holds just lets pending work run before the tap.
        AppDriver.idleUntil(500) { false }
        book.performClick()
        val pay = AppDriver.nextStarted()
        assertEquals(PayRideActivity::class.java.name, pay?.component?.className)
        // The pay screen must receive exactly one proposition in its list extra, the chosen one.
        assertEquals(listOf(chosen.id), (data(pay)["extra-propositions-list"] as List<*>).map { (it as PProposition).id })
    }

    @Test fun bookingLinkOpensTheRideInMyRides() {
        newUser()
        val booking = book()
        // Booking links use a different scheme from the other links, yet must reach the same ride
        // page as the push.
        rideReached(open("deeplinks.example://booking?booking_id=${booking.id}"), booking.id)
    }

    /** A ride or booking that the server does not find: the app starts over at home. */
    @Test fun linkToAnUnknownRideGoesHome() {
        AppDriver.signIn()
        // Both kinds of link go through the same checks, with the link as the assertion message so
        // a failure names it.
        for (link in listOf("exampleapp://ride_details?request_id=999999&proposition_id=1", "deeplinks.example://booking?booking_id=999999")) {
            val home = open(link)
            assertEquals(link, SplashActivity::class.java.name, home?.component?.className)
            // FLAG_ACTIVITY_CLEAR_TASK on the splash intent means the task starts over rather than
            // stacking on the current screens.
            assertTrue(link, home!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }
    }

    @Test fun pushOpensItsDeeplink() {
        newUser()
        val booking = book()
        val payload = OSNotificationPayload().apply {
            // The payload carries view, reservation_id and category, but the dispatcher data
            // checked below keeps only reservation_id.
            additionalData = JSONObject().put("view", "reservation").put("reservation_id", "${booking.id}").put("category", "rappel")
        }
        // Calling the app's registered open handler directly stands for the user tapping the
        // notification.
        OneSignal.notificationOpenedHandler!!.notificationOpened(OSNotificationOpenResult().apply { notification = OSNotification().apply { this.payload = payload } })
        val dispatcher = AppDriver.nextStarted()
        assertEquals(DeeplinkDispatcher::class.java.name, dispatcher?.component?.className)
        assertEquals(mapOf("reservation_id" to "${booking.id}"), data(dispatcher)[DeeplinkDispatcher.EXTRA_DEEPLINK_DATA])
        // The dispatcher is then run with the very intent the handler built, as the system would
        // start it.
        AppDriver.start(DeeplinkDispatcher::class.java, dispatcher)
        rideReached(AppDriver.nextStarted(), booking.id)
    }

    /**
     * Shared end of a ride link. The splash leads to MainActivity on My rides, then
     * UpcomingRideActivity is started with the booking as JSON whose id must equal id.
     */
    private fun rideReached(splash: Intent?, id: Int) {
        assertEquals(SplashActivity::class.java.name, splash?.component?.className)
        val main = Shell.launch(splash) as MainActivity
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RidesFragment)
        assertEquals(str(R.string.TITLE_MY_RIDES), main.title)
        val ride = AppDriver.nextStarted()
        assertEquals(UpcomingRideActivity::class.java.name, ride?.component?.className)
        assertEquals(id, JSONObject(data(ride)["extra-booking"] as String).getInt("id"))
    }

    /** The ride page's showcases come one after the other, each dismissed by a tap, and once only. */
    @Test fun tutorialsAreShownInTurn() {
        newUser()
        val booking = book()
        val ride = RidesSteps.liveRide(booking).get()
        val content = ride.findViewById<android.view.ViewGroup>(android.R.id.content)
        val shown = ArrayList<String>()
        // Two rounds, one per showcase. Each time the content view must hold exactly two children,
        // the second being the overlay, whose texts are kept before a tap dismisses it.
        for (i in 0 until 2) {
            assertTrue(AppDriver.idleUntil(3000) { content.childCount > 1 })
            assertEquals(2, content.childCount)
            val overlay = content.getChildAt(1)
            shown += AppDriver.texts(overlay)
            overlay.performClick()
            AppDriver.idleUntil(200) { false }
        }
        // Compared as sets, so the order of the two showcases does not matter, only that both
        // appeared.
        assertEquals(setOf(R.string.TUTORIAL_RIDE_ASSISTANCE, R.string.TUTORIAL_WLAKING_TIME).map { str(it) }.toSet(), shown.toSet())
        // No third overlay may appear within two seconds.
        assertFalse(AppDriver.idleUntil(2000) { content.childCount > 1 })
        // Opening the ride page again must show no overlay, so the showcases are remembered as
        // seen.
        val again = RidesSteps.liveRide(booking).get().findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue(!AppDriver.idleUntil(2000) { again.childCount > 1 })
    }
}
