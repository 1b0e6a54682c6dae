package io.ralbetia.padamvx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import io.ralbetia.testsupport.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of the start, no more: starts the manifest's launcher intent against the running backend
 * (-Dralbetia.server.url), lets the app go where its own code sends it, and prints each screen reached (its
 * activity and visible texts) with a PNG of it under target/screens/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        while (intent != null && screen < 10) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            var next: Intent? = null
            AppDriver.idleUntil(8_000) { shadowOf(app).nextStartedActivity?.also { next = it } != null || activity.isFinishing }
            intent = next
            if (!activity.isFinishing || intent == null) print(activity, ++screen)
            if (intent == null) intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun print(activity: Activity, n: Int) {
        val root = activity.window.decorView
        println("== Screen $n: ${activity.javaClass.simpleName} (${activity.title})")
        AppDriver.texts(root).forEach { println("   $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$n-${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (picture: $file)")
        }
    }
}
