package io.ralbetia.padamvx.rides

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.kizitonwose.calendarview.CalendarView
import io.ralbetia.Ralbetia
import io.ralbetia.api.ralbetiaAPICallBuilder
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.Router
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import io.ralbetia.padamvx.rideinfo.rides.RidesFragment
import io.ralbetia.padamvx.rideinfo.rides.RidesTabAdapter
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDatePropositionsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.ChangeBookingDateSearchActivity
import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import io.ralbetia.padamvx.rides.RidesSteps.at
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.app
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.book
import io.ralbetia.testsupport.AppDriver.data
import io.ralbetia.testsupport.AppDriver.dayAt
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.settle
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.tapInDialog
import io.ralbetia.testsupport.AppDriver.texts
import io.ralbetia.testsupport.StandIn.ok
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import kotlin.math.abs

/** One test per "my rides" job, through the app's pages against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RidesTest {
    @Before fun account() { newUser() }

    /**
     * Turns a missing started page into a failure with a readable message instead of a null.
     */
    private fun started() = AppDriver.nextStarted() ?: throw AssertionError("no page was opened")

    @Test fun myRidesTabsListEachKindAndOpenItsPage() {
        val past = book(dayAt(1, 10))
        val upcoming = book(dayAt(2, 10))
        // Three bookings on different days; the third is cancelled at once, so each tab has one
        // ride to list.
        val cancelled = RidesSteps.cancel(book(dayAt(3, 10)))
        // One hour (3_600_000 ms) after the first ride's drop-off, that ride counts as past, while
        // the second is still upcoming.
        at(past.dropoffTime.time + 3_600_000) {
            // The jump carries the upcoming booking as JSON text under "extra-booking", the same
            // way RidesSteps.liveRide opens it.
            Router.jumpTo(DeepNodes.myRide, hashMapOf("extra-booking" to upcoming.json.toString()))
            val main = AppDriver.follow() as MainActivity
            settle()
            val rides = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as RidesFragment
            val pager = rides.requireView().findViewById<ViewPager>(R.id.viewPager_rides)
            assertTrue(texts(main).containsAll(listOf("À venir", "Passés", "Annulés")))
            // Drops the pages the jump started, so the first started() after a row tap returns
            // that row's page.
            shadowOf(app).clearNextStartedActivities()

            // Taps the tab label and checks that the pager moved to that index. It then waits for
            // rows in the tab's RecyclerView, expects exactly one row that names "Mairie", taps it
            // and returns the page it started.
            fun openRow(tab: String, position: Int): android.content.Intent {
                tap(rides.requireView(), tab)
                assertEquals(position, pager.currentItem)
                val page = (pager.adapter as RidesTabAdapter).getItem(position).requireView()
                val list = AppDriver.find(page) { it is RecyclerView } as RecyclerView
                settle { list.childCount > 0 }
                assertEquals(1, list.adapter!!.itemCount)
                assertTrue(AppDriver.texts(list).contains("Mairie"))
                tap(list.getChildAt(0))
                return started()
            }
            val live = openRow("À venir", 0)
            // The upcoming row passes the booking as JSON text, which is parsed here to compare
            // its id.
            assertEquals(upcoming.id, JSONObject(data(live)["extra-booking"] as String).getInt("id"))
            assertEquals("io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity", live.component!!.className)
            val pastPage = data(openRow("Passés", 1))
            // The past and cancelled rows pass the PBooking itself, together with the fragment
            // name that picks the details layout.
            assertEquals(past.id, (pastPage["extra-booking-details"] as PBooking).id)
            assertEquals("Fragment_PAST_DETAIL_RIDE", pastPage["extra-fragment-name"])
            val cancelledPage = data(openRow("Annulés", 2))
            assertEquals(cancelled.id, (cancelledPage["extra-booking-details"] as PBooking).id)
            assertEquals("Fragment_CANCELLED_DETAIL_RIDE", cancelledPage["extra-fragment-name"])
        }
    }

    /** A tab shown empty lists the rides that came since when the page is back; the page may be left before a list answers. */
    @Test fun aTabShownEmptyListsTheRidesThatCameWhenThePageIsBack() {
        val past = book(dayAt(1, 10))
        // Opens the main page, opens the drawer without animation, goes to my rides and then to
        // the tab. It waits until the tab's list is hidden, because at that moment no ride of that
        // kind exists yet. It returns the page's controller and the list.
        fun myRides(tab: String, list: Int): Pair<ActivityController<MainActivity>, View> {
            val main = AppDriver.open(MainActivity::class.java)
            main.get().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
            settle()
            tap(main.get(), str(R.string.TITLE_MY_RIDES))
            val rides = main.get().supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
            tap(rides, tab)
            assertTrue(settle { !rides.findViewById<View>(list).isShown })
            return main to rides.findViewById(list)
        }
        val (pastPage, pastList) = myRides("Passés", R.id.recycler_past_bookings)
        // With the clock moved past the drop-off, a pause and resume make the list fetch again and
        // show the ride that is now past.
        at(past.dropoffTime.time + 3_600_000) { pastPage.pause().resume(); assertTrue(settle { pastList.isShown }) }
        // Back on the page and left at once, before its list has answered.
        pastPage.pause().resume().pause().stop().destroy()
        // Settles after the destroy so the answer that arrives late is handled while the page is
        // gone.
        settle()
        val (cancelledPage, cancelledList) = myRides("Annulés", R.id.recycler_cancelled_bookings)
        // A cancelled ride appears only after the tab was shown empty; the pause and resume must
        // pick it up.
        RidesSteps.cancel(book(dayAt(2, 10)))
        cancelledPage.pause().resume()
        assertTrue(settle { cancelledList.isShown })
        cancelledPage.pause().resume().pause().stop().destroy()
        settle()
    }

    @Test fun liveRideShowsTheBusTheWaitingTimeAndTheWalkToThePickup() {
        val booking = book()
        // Ten minutes before the pickup, so the page is expected to show a wait of "10 min".
        at(booking.pickupTime.time - 10 * 60_000) {
            // Fetches the ride's live info directly, to learn the driver's position and the
            // refresh period the page should use.
            val info = ok<PCurrentBookingInfo> { s, f -> Ralbetia.api.getCurrentBookingInfo(booking.id, s, f) }
            val ride = RidesSteps.liveRide(RidesSteps.next().single()).get()
            val waiting = ride.findViewById<TextView>(R.id.tv_booking_estimate_datetime)
            val map = (ride.supportFragmentManager.findFragmentById(R.id.map) as MapActions).getMap()!!
            // Bus markers are the map's markers drawn with the pin_bus resource.
            fun bus() = map.markers.filter { it.icon?.resourceId == R.drawable.pin_bus }
            settle { waiting.text.toString() == "10 min" && bus().isNotEmpty() }
            assertEquals("10 min", waiting.text.toString())
            // There is exactly one bus marker, placed at the driver location the backend reported.
            assertEquals(listOf(LatLng(info.driverLocation!!.latitude, info.driverLocation!!.longitude)), bus().map { it.position })
            // The start and the resume both fetched, yet one refresh follows each period.
            val api = ralbetiaAPICallBuilder.executor as ThreadPoolExecutor
            // Lets calls already in flight finish before the count is taken.
            Thread.sleep(500)
            val sent = api.completedTaskCount
            // Advances the main looper by one refresh period. For example, with a period of 30 s,
            // exactly one extra call must complete, not one per fetch made at start and resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(info.refreshFrequency.toLong()))
            Thread.sleep(500)
            assertEquals(1, api.completedTaskCount - sent)

            // Grants fine location, turns on GPS and feeds one fixed position, which the walk
            // below must start from.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 45.1870; longitude = 5.7190; time = System.currentTimeMillis()
            })
            val pickup = booking.pickupNode.position
            // Walks are patterned polylines whose first point lies within 1e-4 degrees of the fed
            // position.
            fun walks() = map.polylines.filter { w -> w.pattern != null && w.points.first().let { abs(it.latitude - 45.1870) < 1e-4 && abs(it.longitude - 5.7190) < 1e-4 } }
            // No walk is drawn until the go-to-pickup action is tapped.
            assertTrue(walks().isEmpty())
            tap(ride.window.decorView, str(R.string.ACTION_GO_TO_PICKUP))
            settle { walks().isNotEmpty() }
            val walk = walks().single().points
            assertTrue(walk.size > 1)
            // The walk ends within 1e-4 degrees of the booking's pickup node.
            assertTrue(abs(walk.last().latitude - pickup.latitude) < 1e-4 && abs(walk.last().longitude - pickup.longitude) < 1e-4)
        }
    }

    @Test fun cancelWithAReason() {
        val ride = RidesSteps.liveRide(book()).get()
        ride.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_cancel_booking, 0)
        awaitDialog(str(R.string.LABEL_CANCELLATION_COMFIRM))
        tapInDialog(str(R.string.ACTION_YES))
        val form = awaitDialog(str(R.string.TITLE_CANCELLATION_POPUP)).window!!.decorView
        // The booking is already cancelled while the reason form is still open, so the reason is
        // sent afterwards.
        assertEquals("CANCELLED", RidesSteps.cancelled().single().passengerStatus.name)
        val spinner = AppDriver.find(form) { it is Spinner } as Spinner
        // Choosing the last reason shows the comment field, which the settle below waits for.
        spinner.setSelection(spinner.adapter.count - 1)
        settle { AppDriver.find(form) { it.id == R.id.edt_comment && it.isShown } != null }
        (AppDriver.find(form) { it.id == R.id.edt_comment } as EditText).setText("Rendez-vous reporté")
        tapInDialog(str(R.string.ACTION_SEND))
        settle { ride.isFinishing }
        assertTrue(ride.isFinishing)
        val feedback = RidesSteps.cancelled().single().userFeedback!!
        // The last spinner entry is recorded as this reason, with the typed comment.
        assertEquals("Autre", feedback.cancellationReason)
        assertEquals("Rendez-vous reporté", feedback.comment)
    }

    @Test fun changeTheDate() {
        val booking = book(dayAt(1, 10))
        val ride = RidesSteps.liveRide(booking).get()
        ride.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_change_booking, 0)
        // The change-date menu action starts the date search page, picked up through follow().
        val search = AppDriver.follow() as ChangeBookingDateSearchActivity
        settle()
        tap(search.window.decorView, str(R.string.ACTION_MODIFY_BOOKING_DATE))
        // The new date is two days from today, in local time.
        val target = LocalDate.now().plusDays(2)
        val calendar = AppDriver.find(search.window.decorView) { it is CalendarView } as CalendarView
        calendar.scrollToDate(target)
        settle()
        val grey = app.getColor(android.R.color.darker_gray)
        val day = AppDriver.find(calendar) {
            // The cell must be shown, carry the day number and not be drawn in darker_gray. Cells
            // in that colour are skipped even when their number matches.
            it.id == R.id.tv_calendar_day && it.isShown && (it as TextView).text == "${target.dayOfMonth}" && it.currentTextColor != grey
        } ?: throw AssertionError("no day ${target.dayOfMonth} in ${AppDriver.texts(calendar)}")
        // Taps the cell's parent when there is one, otherwise the day text itself.
        tap(day.parent as? View ?: day)
        // The time spun away and back to the booked one: the new day still changes the booking.
        tap(search.window.decorView, str(R.string.ACTION_MODIFY_BOOKING_HOUR))
        val hours = search.findViewById<NumberPicker>(R.id.nb_picker_hours)
        // NumberPicker.setValue does not call its listener, so each change is passed to the
        // listener by hand: first one hour on, then back to the booked hour.
        for (h in listOf(hours.value + 1, hours.value)) { hours.value = h; shadowOf(hours).onValueChangeListener.onValueChange(hours, 0, h) }
        tap(search.window.decorView, str(R.string.ACTION_BOOK))
        val propositions = AppDriver.follow() as ChangeBookingDatePropositionsActivity
        settle { AppDriver.find(propositions.window.decorView) { it is TextView && it.isShown && it.text == str(R.string.ACTION_VALIDATE) } != null }
        // Clears earlier starts, so started() below returns the intent the validate tap sends.
        shadowOf(app).clearNextStartedActivities()
        tap(propositions.window.decorView, str(R.string.ACTION_VALIDATE))
        val jump = started()
        assertEquals(MainActivity::class.java.name, jump.component!!.className)
        // Validating jumps back through the main page to the current-ride target.
        assertEquals("Activity_CURRENTRIDE", jump.getStringExtra(Router.EXTRA_JUMP_TARGET))
        val moved = RidesSteps.next().single()
        assertEquals(booking.id, moved.id)
        // The dates are compared as yyyy-mm-dd text in the default time zone, so only the day must
        // match, not the hour.
        assertEquals(DateTimeUtils.toSqlDate(target).toString(), java.sql.Date(moved.pickupTime.time).toString())
        // The jump carries the moved booking, with its new pickup time, as JSON text.
        assertEquals(moved.pickupTime, PBooking(JSONObject(data(jump)["extra-booking"] as String)).pickupTime)
    }

    @Test fun changeTheSeats() {
        val ride = RidesSteps.liveRide(book()).get()
        ride.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_change_passenger, 0)
        val sheet = awaitDialog(str(R.string.TITLE_PASSENGERS)).window!!.decorView
        // One tap on the standard-seats plus button is expected to go from one seat to two.
        tap(AppDriver.find(sheet.findViewById(R.id.view_standard_seats)) { it.id == R.id.btn_plus }!!)
        tapInDialog(str(R.string.ACTION_CONFIRM))
        settle { RidesSteps.next().single().standardSeat == 2 }
        assertEquals(2, RidesSteps.next().single().standardSeat)
        // The live page's passenger tag updates to the new count.
        settle { ride.findViewById<TextView>(R.id.tv_passenger_tag).text == str(R.string.LABEL_PASSENGER_NUMBER, 2) }
        assertEquals(str(R.string.LABEL_PASSENGER_NUMBER, 2), ride.findViewById<TextView>(R.id.tv_passenger_tag).text.toString())
    }

    @Test fun rateAPastRide() {
        val booking = book()
        at(booking.dropoffTime.time + 60_000) {
            val page = RidesSteps.details(RidesSteps.past().single(), "Fragment_PAST_DETAIL_RIDE").get()
            val bars = ArrayList<RatingBar>()
            AppDriver.find(page.window.decorView) { if (it is RatingBar && it.isShown) bars += it; false }
            // The form has exactly two rating bars; the asserts below map the first to the driver
            // and the second to the service.
            assertEquals(2, bars.size)
            bars[0].rating = 5f
            bars[1].rating = 3f
            (AppDriver.find(page.window.decorView) { it.id == R.id.edt_comment } as EditText).setText("Très ponctuel")
            tap(page.window.decorView, str(R.string.ACTION_SEND))
            settle { RidesSteps.past().single().isRated(true, true) }
            val feedback = RidesSteps.past().single().userFeedback!!
            assertEquals(5, feedback.driverRating)
            assertEquals(3, feedback.serviceRating)
            assertEquals("Très ponctuel", feedback.comment)
            settle { texts(page).contains("Très ponctuel") }
            assertTrue(texts(page).containsAll(listOf(str(R.string.LABEL_RIDE), str(R.string.LABEL_DRIVER), "Très ponctuel")))
            // Once rated, the page shows the feedback and no longer offers to send.
            assertFalse(texts(page).contains(str(R.string.ACTION_SEND)))
        }
    }

    @Test fun aCancelledRideTellsItsReason() {
        RidesSteps.cancel(book())
        val page = RidesSteps.details(RidesSteps.cancelled().single(), "Fragment_CANCELLED_DETAIL_RIDE").get()
        settle { AppDriver.find(page.window.decorView) { it is Spinner } != null }
        val spinner = AppDriver.find(page.window.decorView) { it is Spinner } as Spinner
        // The reasons list has four entries; entry 1 is sent and must come back as the reason text
        // below.
        assertEquals(4, spinner.adapter.count)
        spinner.setSelection(1)
        settle()
        tap(page.window.decorView, str(R.string.ACTION_SEND))
        val reason = "J'ai trouvé un autre moyen de transport"
        assertTrue(settle { texts(page).containsAll(listOf(str(R.string.LABEL_CANCELLATION_REASON), reason)) })
        assertEquals(reason, RidesSteps.cancelled().single().userFeedback!!.cancellationReason)

        // Opened again, the page shows the stored reason and no send button.
        val again = RidesSteps.details(RidesSteps.cancelled().single(), "Fragment_CANCELLED_DETAIL_RIDE").get()
        assertTrue(texts(again).contains(reason))
        assertFalse(texts(again).contains(str(R.string.ACTION_SEND)))
    }

    /** The page may be left before the reasons, or the sent reason, are answered. */
    @Test fun aCancelledRidePageLeftBeforeItsAnswers() {
        RidesSteps.cancel(book())
        val data = hashMapOf<String, Any>("extra-booking-details" to RidesSteps.cancelled().single(), "extra-fragment-name" to "Fragment_CANCELLED_DETAIL_RIDE")
        // Builds a page with the same extras under EXTRA_HASHMAP and destroys it at once, so the
        // reasons request it sent is answered only after the page is gone.
        Robolectric.buildActivity(RideDetailsActivity::class.java, Intent(app, RideDetailsActivity::class.java).putExtra(ActivityNode.EXTRA_HASHMAP, data)).create().start().stop().destroy()
        // Lets that late answer arrive after the page is destroyed.
        settle()
        val page = RidesSteps.details(RidesSteps.cancelled().single(), "Fragment_CANCELLED_DETAIL_RIDE")
        // The send button is shown at once but answers only once the form is set up from the reasons.
        settle { AppDriver.find(page.get().window.decorView) { it is Spinner } != null }
        // Sent and left at once (a tap would wait for the answer).
        page.get().findViewById<View>(R.id.btn_send).performClick()
        // The page is torn down right after the click, before the send is answered.
        page.pause().stop().destroy()
        // The reason still reaches the backend even though its page is gone.
        assertTrue(settle { RidesSteps.cancelled().single().hasCancelledReason() })
    }
}
