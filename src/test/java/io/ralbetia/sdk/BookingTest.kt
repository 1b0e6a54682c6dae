package io.ralbetia.sdk

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.testsupport.StandIn.ko
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BookingTest : SdkTest() {

    @Test fun propositionsBetweenTwoPlacesAtADate() {
        signUp()
        val date = tomorrowAt(10)
        val propositions = search(date = date)
        assertEquals(3, propositions.size)
        propositions.forEach {
            assertEquals("Mairie", it.pickupNode.name)
            assertEquals("Hôpital", it.dropoffNode.name)
            assertTrue(it.pickupTime.time >= date.time + it.pickupWalkingTime * 60_000L)
            assertEquals(it.tripDuration * 60_000L, it.dropoffTime.time - it.pickupTime.time)
            assertTrue(it.price > 0)
        }
        assertTrue(propositions.zipWithNext().all { (a, b) -> a.pickupTime.before(b.pickupTime) })
        Ralbetia.bookingSearchService.setTimeRestriction(TimeRestrictionType.ARRIVAL)
        val arrivals = ok<List<PProposition>> { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }
        assertTrue(arrivals.all { it.dropoffTime.time + it.dropoffWalkingTime * 60_000L <= date.time })
    }

    @Test fun aPlaceNoStopServesGives745() {
        signUp()
        Ralbetia.bookingSearchService.run { setDeparture(library); setDestination(farm) }
        assertEquals(745, ko { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }.code)
    }

    @Test fun typedAddressAndStopsAreSearched() {
        signUp()
        Ralbetia.bookingSearchService.run { setDeparture("4 rue de la République"); setDestination(clinic) }
        assertEquals("Mairie", ok<List<PProposition>> { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }.first().pickupNode.name)
        assertEquals(listOf("Hôpital"), ok<List<PNode>> { s, f -> api.searchNodes(keyword = "hopi", success = s, failure = f) }.map { it.name })
        assertEquals(3, ok<List<PNode>> { s, f -> api.searchNodes(null, null, null, 3, success = s, failure = f) }.size)
    }

    @Test fun requestReloadedById() {
        signUp()
        val first = search().first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        val reloaded = ok<List<PProposition>> { s, f -> api.searchRequest("${request.id}", "${first.id}", { _, p -> s(p) }, f) }
        assertEquals(first.pickupTime, reloaded.first().pickupTime)
    }

    @Test fun bookedOnBoardIsAmongNextBookings() {
        signUp()
        val booking = book()
        assertEquals(PassengerStatus.WAITING, booking.passengerStatus)
        val next = ok<List<PBooking>> { s, f -> api.getNextBookings(success = s, failure = f) }
        assertEquals(listOf(booking.id), next.map { it.id })
        assertEquals("Mairie", next.first().pickupNode.name)
    }

    @Test fun cancelledWithItsComment() {
        signUp()
        val booking = book()
        val cancelled = ok<PBooking> { s, f -> api.cancelBooking(booking.id, { b, _ -> s(b) }, f) }
        assertEquals(PassengerStatus.CANCELLED, cancelled.passengerStatus)
        val reason = ok<MutableList<String>> { s, f -> api.getCancellationReasons(s, f) }.first()
        ok<String> { s, f -> api.commentCancelledBooking(booking.id, reason, "Rendez-vous reporté", s, f) }
        val found = ok<List<PBooking>> { s, f -> api.getCancelledBookings(1, s, f) }.single()
        assertEquals(booking.id, found.id)
        assertTrue(found.hasCancelledReason())
        assertEquals("Rendez-vous reporté", found.userFeedback!!.comment)
        assertTrue(ok<List<PBooking>> { s, f -> api.getNextBookings(success = s, failure = f) }.isEmpty())
    }

    @Test fun seatsChanged() {
        signUp()
        val booking = book()
        val changed = ok<PBooking> { s, f -> api.changePassengerSeats(booking.id, 2, 0, 1, { b, _ -> s(b) }, f) }
        assertEquals(2, changed.standardSeat)
        assertEquals(1, changed.accessExtraSeat.requestedAccessSeats)
        assertEquals(400, ko { s, f -> api.changePassengerSeats(booking.id, 9, 0, 0, { b, _ -> s(b) }, f) }.code)
    }

    @Test fun dateChanged() {
        signUp()
        val booking = book()
        val arrival = tomorrowAt(16, days = 2)
        var requestId = 0
        val options = ok<List<PProposition>> { s, f -> api.changeBookingSearch(booking.id, arrival, TimeRestrictionType.ARRIVAL, { r, p -> requestId = r.id; s(p) }, f) }
        assertTrue(options.isNotEmpty() && options.all { it.dropoffTime.before(arrival) })
        val moved = ok<PBooking> { s, f -> api.changeBookingValidate(requestId, booking.id, options.last().id, s, f) }
        assertEquals(booking.id, moved.id)
        assertEquals(options.last().pickupTime, moved.pickupTime)
    }

    @Test fun liveInfoThenRideOverGives209ThenRating() {
        signUp()
        val booking = book()
        val info = ok<PCurrentBookingInfo> { s, f -> api.getCurrentBookingInfo(booking.id, s, f) }
        assertEquals(PassengerStatus.WAITING, info.passengerStatus)
        assertNotNull(info.driverLocation)
        assertTrue(info.pickupWaitingTime > 60)
        assertEquals(listOf("Mairie", "Hôpital"), info.tripMap!!.let { listOf(it.first().name, it.last().name) })
        try {
            server.clock = { booking.dropoffTime.time + 60_000 }
            assertEquals(209, ko { s, f -> api.getCurrentBookingInfo(booking.id, s, f) }.code)
            val past = ok<List<PBooking>> { s, f -> api.getPastBookings(1, s, f) }.single()
            assertFalse(past.isRated(true, true))
            ok<String> { s, f -> api.ratePastBooking(booking.id, 5, 4, "Chauffeur agréable", { m, _ -> s(m) }, f) }
            assertTrue(ok<List<PBooking>> { s, f -> api.getPastBookings(1, s, f) }.single().isRated(true, true))
        } finally {
            server.clock = { System.currentTimeMillis() }
        }
    }

    @Test fun promoCodeAndFreeRide() {
        signUp()
        val proposition = search().first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        val half = ok<Float> { s, f -> api.checkPromoCode("BIENVENUE", request.id, proposition.id, { p, _ -> s(p) }, f) }
        assertEquals(proposition.price / 2, half.toDouble(), 0.01)
        assertEquals(400, ko { s, f -> api.checkPromoCode("INCONNU", request.id, proposition.id, { p, _ -> s(p) }, f) }.code)
        assertEquals(400, ko { s, f -> api.validateBooking(request.id, proposition.id, SimplePaymentParams.free, null, { b, _ -> s(b) }, f) }.code)
        val free = ok<PBooking> { s, f -> api.validateBooking(request.id, proposition.id, SimplePaymentParams.free, "GRATUIT", { b, _ -> s(b) }, f) }
        assertEquals(request.id, free.id)
    }
}
