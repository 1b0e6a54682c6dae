package io.ralbetia.padamvx

import android.os.Looper
import io.ralbetia.api.ralbetiaAPICallBuilder
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor

/**
 * Robolectric runs the tests on this App (its "Test" + application class rule): the app's own set-up, with the
 * server setting pointed at the stand-in started in-process, unless a server URL was given (the start command).
 * Replies to the last test's requests are let in first, so that they reach the last test's app and not this one.
 */
class TestApp : App() {
    override fun onCreate() {
        AppDriver.idleUntil { (ralbetiaAPICallBuilder.executor as ThreadPoolExecutor).activeCount == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        if (System.getProperty("ralbetia.server.url") == null) System.setProperty("ralbetia.server.url", StandIn.server.url)
        super.onCreate()
    }
}
