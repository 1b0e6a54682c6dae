package io.ralbetia.padamvx

import io.ralbetia.testsupport.StandIn

/**
 * Robolectric runs the tests on this App (its "Test" + application class rule): the app's own set-up, with the
 * server setting pointed at the stand-in started in-process, unless a server URL was given (the start command).
 */
class TestApp : App() {
    override fun onCreate() {
        if (System.getProperty("ralbetia.server.url") == null) System.setProperty("ralbetia.server.url", StandIn.server.url)
        super.onCreate()
    }
}
