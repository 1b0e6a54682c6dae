package io.ralbetia.padamvx.booking

import io.ralbetia.testsupport.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeMapTest {
    @Test fun homeMapShowsTheStops() {
        BookingSteps.newAccount()
        val (main, home) = BookingSteps.home()
        AppDriver.idleUntil { home.mapDelegate.getMap()?.markers?.isNotEmpty() == true }
        val map = home.mapDelegate.getMap()!!
        println(map.markers.map { it.title })
        println(AppDriver.texts(main))
    }
}
