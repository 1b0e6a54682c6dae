package io.ralbetia.testsupport

import android.os.Looper
import io.ralbetia.stubs.server.StandInServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in, started once per test JVM in-process on a free port, and the wait for SDK
 * callbacks: Robolectric's main looper is paused, so it is idled until the callback has come.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer(0).start() }

    fun <T> await(timeoutMs: Long = 15_000, start: (done: (T) -> Unit) -> Unit): T {
        var got = false
        var value: T? = null
        start { value = it; got = true }
        val end = System.currentTimeMillis() + timeoutMs
        while (!got && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!got) Thread.sleep(5)
        }
        if (!got) throw AssertionError("no reply within $timeoutMs ms")
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** Runs an SDK call and returns what its success callback gave; its failure fails the test. */
    fun <T> ok(call: (success: (T) -> Unit, failure: (String, Int) -> Unit) -> Unit): T =
        await<Any?> { done -> call({ done(Reply(it)) }, { m, c -> done(Failed(m, c)) }) }.let {
            if (it is Failed) fail("failed: ${it.code} ${it.message}")
            @Suppress("UNCHECKED_CAST")
            (it as Reply).value as T
        }

    /** Runs an SDK call that must fail and returns its failure's message and code. */
    fun ko(call: (success: (Any?) -> Unit, failure: (String, Int) -> Unit) -> Unit): Failed =
        await<Any?> { done -> call({ done(Reply(it)) }, { m, c -> done(Failed(m, c)) }) }.let {
            it as? Failed ?: throw AssertionError("succeeded: ${(it as Reply).value}")
        }

    class Reply(val value: Any?)
    data class Failed(val message: String, val code: Int)
}
