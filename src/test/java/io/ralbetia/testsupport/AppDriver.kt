package io.ralbetia.testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.UUID

/** Drives the app under Robolectric as a user would: against the in-process stand-in, screen by screen. */
object AppDriver {
    const val PASSWORD = "secret123"
    val app get() = RuntimeEnvironment.getApplication()
    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    val mediatheque get() = PPosition(PositionType.GOOGLE, "Médiathèque", "4 rue de la République", 45.1895, 5.723)
    val clinique get() = PPosition(PositionType.GOOGLE, "Clinique des Alpes", "30 boulevard de l'Hôpital", 45.198, 5.7435)

    /** Signs the demo user (or another account) in through the SDK, as the sign-in page does. */
    fun signIn(email: String = "demo@ralbetia.test", password: String = "demo1234") {
        StandIn.ok<Any?> { ok, ko -> Ralbetia.loginService.signIn(email, password, { ok(it) }, { m, c, _ -> ko(m, c) }) }
    }

    fun fetchParameters() = ok<Any?> { s, f -> ParametersManager.fetch(null, { a, _ -> s(a) }, f) }

    /** A new account signed up and its infos loaded, as the splash leaves a user; returns its email. */
    fun newUser(phone: String = "+33611223344"): String {
        fetchParameters()
        val email = "u${UUID.randomUUID().toString().take(8)}@ralbetia.test"
        ok<Any?> { s, f -> Ralbetia.loginService.signUp(email, PASSWORD, PASSWORD, "Léa", "Durand", phone, false, s) { m, c, _ -> f(m, c) } }
        ok<Any?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }
        return email
    }

    fun wallet(): PWallet = ok { s, f -> Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, s, f) }

    fun addCard(number: String, name: String) =
        ok<Any?> { s, f -> Ralbetia.getPaylineAPI().addCreditCard(number, "1230", "123", name, s, f) }

    fun dayAt(days: Int, hour: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
    }.time

    /** The propositions from the library to the clinic (stops Mairie -> Hôpital) at [date], searched through the SDK. */
    fun search(date: Date = dayAt(1, 10)): List<PProposition> {
        Ralbetia.bookingSearchService.run {
            setDeparture(mediatheque); setDestination(clinique)
            setRequestType(RequestType.DATE); setDate(date)
        }
        return ok { s, f -> Ralbetia.bookingSearchService.searchRequest(s, f) }
    }

    /** A ride from the library to the clinic searched and booked by the signed-in user, paid on board. */
    fun book(date: Date = dayAt(1, 10)): PBooking {
        val proposition = search(date).first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        return ok { s, f -> Ralbetia.api.validateBooking(request.id, proposition.id, SimplePaymentParams.onboard, null, { b, _ -> s(b) }, f) }
    }

    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The page as Router opens it: its data under "extra-hashmap". */
    fun <A : Activity> open(cls: Class<A>, data: HashMap<String, Any>? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra(ActivityNode.EXTRA_HASHMAP, data)).setup().also { settle() }

    /** The data a started page was given under "extra-hashmap". */
    @Suppress("UNCHECKED_CAST")
    fun data(intent: Intent?): HashMap<String, Any> =
        intent?.getSerializableExtra(ActivityNode.EXTRA_HASHMAP) as? HashMap<String, Any> ?: throw AssertionError("no page data in $intent")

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

    /** Runs the main looper, frames and delayed posts included, until [done] holds. */
    fun settle(timeoutMs: Long = 10_000, done: () -> Boolean = { true }): Boolean =
        idleUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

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

    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /** The view under [root] that [match]es, scrolling the lists under it to bring it in, as a user would. */
    fun reveal(root: View, match: (View) -> Boolean): View? {
        // A view below the fold never comes without scrolling: wait a little, then scroll.
        settle(2_000) { find(root, match) != null }
        find(root, match)?.let { return it }
        val lists = mutableListOf<RecyclerView>()
        find(root) { if (it is RecyclerView && it.isShown) lists += it; false }
        for (list in lists) for (p in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(p)
            settle()
            find(root, match)?.let { return it }
        }
        return null
    }

    /** Taps [v] as a finger would: it must be shown and enabled. */
    fun tap(v: View) {
        assertTrue("$v is not shown", v.isShown)
        assertTrue("$v is disabled", v.isEnabled)
        v.performClick()
        settle()
    }

    /** Taps the text [text] under [root] (not a field's typed text), on the view that takes the click (it or a parent). */
    fun tap(root: View, text: String) {
        var v: View? = reveal(root) { it is TextView && it !is EditText && it.isShown && it.text?.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        tap(v ?: throw AssertionError("\"$text\" takes no click"))
    }

    fun tap(root: Activity, text: String) = tap(root.window.decorView, text)

    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The texts of the dialog on top (empty when none is shown). */
    fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Waits for a dialog showing [text] (by default, any dialog with a text) and returns it. */
    fun awaitDialog(text: String = ""): Dialog {
        settle { dialogTexts().any { text in it } }
        assertTrue("no dialog \"$text\": ${dialogTexts()}", dialogTexts().any { text in it })
        return dialog()!!
    }

    fun tapInDialog(text: String) = tap(dialog()!!.window!!.decorView, text)
}
