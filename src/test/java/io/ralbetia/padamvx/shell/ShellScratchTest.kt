package io.ralbetia.padamvx.shell

import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.testsupport.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellScratchTest {
    @Test fun explore() {
        val s = AppDriver.start(SplashActivity::class.java)
        println("SPLASH1 next=" + AppDriver.nextStarted()?.component)
        AppDriver.signIn()
        AppDriver.start(SplashActivity::class.java)
        val i = AppDriver.nextStarted()
        println("SPLASH2 next=" + i?.component + " extras=" + i?.extras?.keySet())
        val m = AppDriver.start(MainActivity::class.java, i)
        AppDriver.idleUntil(3000) { false }
        println("MAIN texts=" + AppDriver.texts(m))
    }
}
