package io.ralbetia.padamvx.rides

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.rideinfo.rides.RideDetailsActivity
import io.ralbetia.padamvx.rideinfo.upcomingride.UpcomingRideActivity
import io.ralbetia.testsupport.AppDriver.open
import io.ralbetia.testsupport.StandIn
import io.ralbetia.testsupport.StandIn.ok
import org.robolectric.android.controller.ActivityController

/** The rides tests' steps: the bookings of their own account, the ride pages opened as the app opens them. */
internal object RidesSteps {
    fun cancel(booking: PBooking) = ok<PBooking> { s, f -> Ralbetia.api.cancelBooking(booking.id, { b, _ -> s(b) }, f) }
    fun next() = ok<List<PBooking>> { s, f -> Ralbetia.api.getNextBookings(success = s, failure = f) }
    fun past() = ok<List<PBooking>> { s, f -> Ralbetia.api.getPastBookings(1, s, f) }
    fun cancelled() = ok<List<PBooking>> { s, f -> Ralbetia.api.getCancelledBookings(1, s, f) }

    /** Runs [block] with the backend's time set to [at], then gives the backend its own time back. */
    fun <T> at(at: Long, block: () -> T): T {
        StandIn.server.clock = { at }
        try { return block() } finally { StandIn.server.clock = { System.currentTimeMillis() } }
    }

    /** The live ride, opened as the rides list opens it: the booking's JSON text under "extra-booking". */
    fun liveRide(booking: PBooking): ActivityController<UpcomingRideActivity> =
        open(UpcomingRideActivity::class.java, hashMapOf("extra-booking" to booking.json.toString()))

    /** A past or cancelled ride's details, opened with the extras the past and cancelled lists build. */
    fun details(booking: PBooking, fragment: String): ActivityController<RideDetailsActivity> =
        open(RideDetailsActivity::class.java, hashMapOf("extra-booking-details" to booking, "extra-fragment-name" to fragment))
}
