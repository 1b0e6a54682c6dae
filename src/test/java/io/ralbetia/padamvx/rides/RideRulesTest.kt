package io.ralbetia.padamvx.rides

import android.widget.RatingBar
import androidx.appcompat.widget.Toolbar
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rides.RidesSteps.at
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.book
import io.ralbetia.testsupport.AppDriver.dayAt
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.settle
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.tapInDialog
import io.ralbetia.testsupport.AppDriver.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules and error paths the ride pages rest on: the live ride's failures (code 209 and others) and the forms' checks. */
@RunWith(RobolectricTestRunner::class)
class RideRulesTest {
    @Before fun account() { newUser() }

    /** 209: the ride is over, so the live page turns into the rating form, which ends on the main page; another failure closes it. */
    @Test fun liveRideFailures() {
        val booking = book()
        // Runs one minute after the drop-off by the backend's clock, so the ride counts as over.
        at(booking.dropoffTime.time + 60_000) {
            val ride = RidesSteps.liveRide(booking).get()
            settle { texts(ride).contains(str(R.string.ACTION_LATER)) }
            assertTrue(texts(ride).containsAll(listOf(str(R.string.ACTION_LATER), str(R.string.ACTION_SEND),
                str(R.string.LABEL_RATE_DRIVER), str(R.string.LABEL_RATE_RIDE))))
            val bars = ArrayList<RatingBar>()
            // The predicate only collects the shown RatingBars and returns false, so no view is
            // ever taken as the match.
            AppDriver.find(ride.window.decorView) { if (it is RatingBar && it.isShown) bars += it; false }
            bars.forEach { it.rating = 4f }
            tap(ride.window.decorView, str(R.string.ACTION_SEND))
            // Sending the rating starts the main page.
            assertEquals(MainActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
            assertTrue(RidesSteps.past().single().isRated(true, true))
        }

        // This part runs outside at(), on the backend's own clock, with a ride that is cancelled
        // before its live page opens.
        val cancelled = RidesSteps.cancel(book(dayAt(2, 10)))
        val ride = RidesSteps.liveRide(cancelled).get()
        awaitDialog("Cette réservation est annulée")
        tapInDialog(str(R.string.ACTION_OK))
        // Answering OK closes the live page.
        assertTrue(ride.isFinishing)
    }

    /** The seats sheet refuses unchanged seats, and the rating form sends nothing without its stars. */
    @Test fun formsStopWhatIsIncomplete() {
        val booking = book()
        val ride = RidesSteps.liveRide(booking).get()
        ride.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_change_passenger, 0)
        awaitDialog(str(R.string.TITLE_PASSENGERS))
        // Confirms without touching the seat counts.
        tapInDialog(str(R.string.ACTION_CONFIRM))
        // An unchanged seat count is refused with the same-seats message.
        awaitDialog(str(R.string.FLOW_HELPER_FAILURE_SAME_PASSENGERS_SEATS))

        at(booking.dropoffTime.time + 60_000) {
            val page = RidesSteps.details(RidesSteps.past().single(), "Fragment_PAST_DETAIL_RIDE").get()
            tap(page.window.decorView, str(R.string.ACTION_SEND))
            // Sending with no stars set shows the missing-rate toast.
            assertEquals(str(R.string.TEXT_MISSING_RATE), ShadowToast.getTextOfLatestToast())
            settle()
            // After settling, the send button is still there, so nothing was sent and the form
            // stayed open.
            assertTrue(texts(page).contains(str(R.string.ACTION_SEND)))
        }
    }
}
