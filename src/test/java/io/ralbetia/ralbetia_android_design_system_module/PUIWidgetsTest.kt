/*
 * Renders design-system widgets under Robolectric to check how they look and react to touch. A
 * PUIButtonPrimary built with isDisableButClickable stays enabled, shows the disabled primary
 * background, keeps full alpha when pressed and still counts a click, while a plain one dims to
 * 0.6. The PUITextviewTag test draws each tag's start drawable into a bitmap and compares its
 * centre pixel with a colour resource. NATIVE graphics mode is what makes that drawing produce
 * real pixels.
 */
package io.ralbetia.ralbetia_android_design_system_module

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButton
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PUIWidgetsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun touch(button: PUIButton, action: Int) {
        // Down time and event time are equal and the point (1, 1) lies inside the button, so the
        // event is handled like a real press.
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
        // Idling runs what the view posts to the main looper, such as the click that Android
        // performs after ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun centreColour(drawable: Drawable): Int {
        // The 24x24 bounds make the drawable fill the bitmap, so pixel (12, 12) is the icon's
        // centre, returned as an ARGB int that compares directly with getColor.
        val bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 24, 24)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(12, 12)
    }

    @Test
    fun disabledButClickableButtonLooksDisabledTakesClicksAndDoesNotDim() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isDisableButClickable, "true").build()
        val button = PUIButtonPrimary(activity, attrs)
        var clicks = 0
        button.setOnClickListener { clicks++ }
        // Setting the button as content attaches it to the activity's window before it is touched.
        activity.setContentView(button)

        assertTrue(button.isEnabled)
        // getDrawable returns a new Drawable on each call, but drawables from one resource share a
        // constant state, so identity here shows which resource is the background.
        assertSame(ContextCompat.getDrawable(activity, R.drawable.ralbetia2_button_primary_disabled)!!.constantState,
            button.background.constantState)
        touch(button, MotionEvent.ACTION_DOWN)
        assertEquals(1f, button.alpha)
        touch(button, MotionEvent.ACTION_UP)
        assertEquals(1, clicks)

        val plain = PUIButtonPrimary(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(plain)
        touch(plain, MotionEvent.ACTION_DOWN)
        assertEquals(0.6f, plain.alpha)
    }

    @Test
    fun tagTypeSetsItsTintedIcon() {
        // With type "date" and no drawableColor, the test expects the icon tinted with
        // ralbetiaColor2White.
        val date = PUITextviewTag(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.type, "date").build())
        assertEquals(ContextCompat.getColor(activity, R.color.ralbetiaColor2White), centreColour(date.compoundDrawables[0]))

        val walking = PUITextviewTag(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.type, "walking_time").addAttribute(R.attr.drawableColor, "@color/ralbetiaPrimary").build())
        assertEquals(ContextCompat.getColor(activity, R.color.ralbetiaPrimary), centreColour(walking.compoundDrawables[0]))

        // With no type attribute, the tag gets no start drawable.
        val none = PUITextviewTag(activity, Robolectric.buildAttributeSet().build())
        assertNull(none.compoundDrawables[0])
    }
}
