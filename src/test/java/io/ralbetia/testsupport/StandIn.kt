package io.ralbetia.testsupport

import android.os.Looper
import io.ralbetia.Ralbetia
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.stubs.server.StandInServer
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * The backend stand-in, started once per test JVM in-process on a free port, and the wait for SDK
 * callbacks: Robolectric's main looper is paused, so it is idled until the callback has come.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer(0).start() }
    private val servers = HashMap<Pair<Boolean, Boolean>, StandInServer>()

    /**
     * Moves the app's API (as the SDK's server switch does) to a stand-in of its own, with fresh accounts, whose territory
     * has payment on or off; with [secondTerritory], the account has a copy of it too, so that none is chosen for the user.
     * The card vault and the marketing events stay on the app's stand-in.
     */
    fun useServer(payment: Boolean, secondTerritory: Boolean = false) {
        val server = servers.getOrPut(payment to secondTerritory) {
            val dir = Files.createTempDirectory("standin").toFile().apply { deleteOnExit() }
            File("stubs/server/data").listFiles()!!.forEach { it.copyTo(File(dir, it.name)).deleteOnExit() }
            val parameters = JSONObject(File(dir, "parameters.json").readText())
            val territories = parameters.getJSONArray("territories")
            territories.getJSONObject(0).getJSONObject("payment_features").put("is_enable", payment)
            if (secondTerritory) territories.put(JSONObject(territories.getJSONObject(0).toString()).put("territory_key", "vallee"))
            File(dir, "parameters.json").writeText(parameters.toString())
            StandInServer(0, dir).start()
        }
        Ralbetia.server = PServer(if (payment) "paiement" else "gratuit", server.url)
    }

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
        outcome(call).let {
            if (it is Failed) fail("failed: ${it.code} ${it.message}")
            @Suppress("UNCHECKED_CAST")
            (it as Reply).value as T
        }

    /** Runs an SDK call that must fail and returns its failure's message and code. */
    fun ko(call: (success: (Any?) -> Unit, failure: (String, Int) -> Unit) -> Unit): Failed =
        outcome(call).let { it as? Failed ?: throw AssertionError("succeeded: ${(it as Reply).value}") }

    /** Runs an SDK call and returns its [Reply] or its [Failed]. */
    private fun <T> outcome(call: (success: (T) -> Unit, failure: (String, Int) -> Unit) -> Unit): Any? =
        await<Any?> { done -> call({ done(Reply(it)) }, { m, c -> done(Failed(m, c)) }) }

    class Reply(val value: Any?)
    data class Failed(val message: String, val code: Int)
}
