package io.ralbetia

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmokeTest {
    @Test fun resources() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("Ralbetia", app.getString(io.ralbetia.padamvx.R.string.app_name))
        val c = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        c.get().setContentView(TextView(c.get()))
    }
}
