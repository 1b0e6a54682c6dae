package io.ralbetia.sdk

import android.app.Application
import io.ralbetia.Ralbetia
import io.ralbetia.api.RalbetiaGeneralParameters
import io.ralbetia.managers.parameters.ParametersDelegate
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.testsupport.StandIn
import io.ralbetia.testsupport.StandIn.ok
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date
import java.util.UUID

/** The SDK set up against the in-process backend stand-in, and the steps the tests share. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class SdkTest {
    val server get() = StandIn.server
    val api get() = Ralbetia.api

    @Before
    fun setUpSdk() {
        Ralbetia.init(RuntimeEnvironment.getApplication(), RalbetiaGeneralParameters(server.url), object : ParametersDelegate {
            override fun saveParameters(parameters: PServerParameters) {}
            override fun saveCurrentTerritoryParameters(parameters: PTerritoryParameters) {}
        }, "test")
        Ralbetia.loginService.logOut(false)
    }

    fun newEmail() = "client-${UUID.randomUUID().toString().take(8)}@exemple.fr"

    /** A new customer, signed in. */
    fun signUp(email: String = newEmail(), password: String = "motdepasse1"): PCustomer = ok { s, f ->
        Ralbetia.loginService.signUp(email, password, password, "Alice", "Durand", "+33600000001", false, s) { m, c, _ -> f(m, c) }
    }

    fun signIn(email: String, password: String): PCustomer = ok { s, f -> Ralbetia.loginService.signIn(email, password, s) { m, c, _ -> f(m, c) } }

    fun place(name: String, lat: Double, lng: Double) = PPosition(PositionType.GOOGLE, name, name, lat, lng)
    val library = place("Médiathèque", 45.1895, 5.7230)
    val clinic = place("Clinique des Alpes", 45.1980, 5.7435)
    val farm = place("Ferme des Crêts", 45.2600, 5.8200)

    fun tomorrowAt(hour: Int, days: Int = 1): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
    }.time

    fun search(from: PPosition = library, to: PPosition = clinic, date: Date = tomorrowAt(10)): List<PProposition> {
        Ralbetia.bookingSearchService.run { setDeparture(from); setDestination(to); setRequestType(RequestType.DATE); setDate(date) }
        return ok { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }
    }

    /** A ride searched and booked, paid on board; the booking is the search request validated. */
    fun book(date: Date = tomorrowAt(10)): PBooking {
        val proposition = search(date = date).first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        return ok<PBooking> { s, f -> api.validateBooking(request.id, proposition.id, SimplePaymentParams.onboard, null, { b, _ -> s(b) }, f) }
    }

    fun JSONObject.firstError(key: String): String = getJSONArray(key).getString(0)
}
