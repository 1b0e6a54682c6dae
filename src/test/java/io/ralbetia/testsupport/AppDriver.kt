package io.ralbetia.testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.Ralbetia
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the app under Robolectric as a user would: against the in-process stand-in, screen by screen. */
object AppDriver {
    /** Signs the demo user (or another account) in through the SDK, as the sign-in page does. */
    fun signIn(email: String = "demo@ralbetia.test", password: String = "demo1234") {
        StandIn.ok<Any?> { ok, ko -> Ralbetia.loginService.signIn(email, password, { ok(it) }, { m, c, _ -> ko(m, c) }) }
    }

    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Idles the main looper until [done] holds (HTTP replies come back on it), for at most [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** The next activity the app started, waiting for it; null when none came. */
    fun nextStarted(timeoutMs: Long = 10_000): Intent? {
        var next: Intent? = null
        idleUntil(timeoutMs) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /** Starts the activity the app asked for last, as the system would. */
    fun follow(timeoutMs: Long = 10_000): Activity {
        val intent = nextStarted(timeoutMs) ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** The texts (or hints, in brackets) a user sees under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** Clicks the shown view whose text is [text]. */
    fun click(root: View, text: String) {
        find(root) { it is TextView && it.isShown && it.text?.toString() == text }?.performClick()
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }
}
