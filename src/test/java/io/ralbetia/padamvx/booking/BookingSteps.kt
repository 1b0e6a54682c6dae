package io.ralbetia.padamvx.booking

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.content.Context
import io.ralbetia.Ralbetia
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The steps the booking tests share: an account of their own, then the app started as a user starts it. */
internal object BookingSteps {
    /** Signs a new account up through the SDK (it starts with no credit and no card) and returns its email. */
    fun newAccount(): String {
        val email = "booking-${UUID.randomUUID().toString().take(8)}@ralbetia.test"
        StandIn.ok<Any?> { ok, ko ->
            Ralbetia.loginService.signUp(email, "motdepasse1", "motdepasse1", "Léa", "Test", "+33600000042", false, { ok(it) }, { m, c, _ -> ko(m, c) })
        }
        return email
    }

    /** Starts the launcher page and follows the app to its main page; returns it with its home map fragment. */
    fun home(): Pair<MainActivity, MapSearchFragment> {
        AppDriver.start(SplashActivity::class.java)
        val main = AppDriver.follow() as MainActivity
        lateinit var fragment: MapSearchFragment
        AppDriver.idleUntil { (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapSearchFragment)?.also { fragment = it } != null }
        return main to fragment
    }

    fun grantLocation(at: Location? = null) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
