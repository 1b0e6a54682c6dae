package io.ralbetia.sdk

import com.google.android.gms.maps.model.LatLng
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.EventType
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.models.backend.PPosition
import io.ralbetia.services.PMarketingEventServiceDelegate
import io.ralbetia.services.PRideInfoServiceDelegate
import io.ralbetia.testsupport.StandIn.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ServicesTest : SdkTest() {

    @Test fun placesAutocompletedAndGeocoded() {
        Ralbetia.googleAPI.setZone(45.19, 5.72)
        val found = await<List<PPosition>> { done -> Ralbetia.googleAPI.performAutocomplete("clinique alpes", done) { fail(it) } }
        assertEquals(listOf("Clinique des Alpes"), found.map { it.name })
        assertTrue(found.single().hasPlaceId())
        val point = await<Pair<Double, Double>> { done -> Ralbetia.googleAPI.getPlaceCoordinatesFromAddress("8 rue des Iles", { a, b -> done(a to b) }) { fail(it) } }
        assertEquals(45.2050 to 5.7030, point)
        await<String> { done -> Ralbetia.googleAPI.getPlaceCoordinatesFromAddress("nulle part", { _, _ -> fail() }, done) }
    }

    @Test fun walkingPathJoinsTheTwoPoints() {
        val from = LatLng(45.1895, 5.7230)
        val to = LatLng(45.1880, 5.7245)
        val path = await<List<LatLng>> { done -> Ralbetia.osrmAPI.performWalkDirections(from, to, done) { fail(it) } }
        assertTrue(path.size > 4)
        assertEquals(listOf(from.latitude, from.longitude, to.latitude, to.longitude),
            listOf(path.first().latitude, path.first().longitude, path.last().latitude, path.last().longitude))
    }

    @Test fun marketingEventsReachTheDelegate() {
        val events = await<List<PMarketingEvent>> { done ->
            Ralbetia.marketingEventService.set(object : PMarketingEventServiceDelegate {
                override fun onMarketingEventReceived(events: ArrayList<PMarketingEvent>) = done(events)
                override fun onMarketingEventFailure(error: String) = fail(error)
            })
        }
        assertEquals(listOf(EventType.INFORMATION, EventType.PROMOTION), events.map { it.notificationType })
    }

    @Test fun rideInfoServiceFollowsTheBooking() {
        signUp()
        val booking = book()
        val delegate = object : PRideInfoServiceDelegate {
            var updated: (Unit) -> Unit = {}
            override fun didUpdateRideInfo() = updated(Unit)
            override fun didFailedUpdate(error: String, code: Int) = fail(error)
        }
        await<Unit> { done -> delegate.updated = done; Ralbetia.rideInfoService.start(delegate, booking) }
        Ralbetia.rideInfoService.stop()
        assertEquals(booking.pickupTime, Ralbetia.rideInfoService.ride.currentInfo.pickupTime)
        assertEquals(60, Ralbetia.rideInfoService.ride.currentInfo.refreshFrequency)
    }
}
