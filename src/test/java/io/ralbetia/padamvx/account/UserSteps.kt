package io.ralbetia.padamvx.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** Steps shared by the account and wallet tests: a fresh account, form fields, taps and dialogs. */
object UserSteps {
    const val PASSWORD = "secret123"
    val app get() = RuntimeEnvironment.getApplication()
    fun str(id: Int): String = app.getString(id)

    fun fetchParameters() = ok<Any?> { s, f -> ParametersManager.fetch(null, { a, _ -> s(a) }, f) }

    /** A new account signed up and its infos loaded, as the splash leaves a user; returns its email. */
    fun newUser(phone: String = "+33611223344"): String {
        fetchParameters()
        val email = "u${UUID.randomUUID().toString().take(8)}@ralbetia.test"
        ok<Any?> { s, f -> Ralbetia.loginService.signUp(email, PASSWORD, PASSWORD, "Léa", "Durand", phone, false, s) { m, c, _ -> f(m, c) } }
        ok<Any?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }
        return email
    }

    /** The page as Router opens it: its data under "extra-hashmap". */
    fun <A : Activity> open(cls: Class<A>, data: HashMap<String, Any>? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra(ActivityNode.EXTRA_HASHMAP, data)).setup().also { settle() }

    /** Runs the main looper, frames and delayed posts included, until [done] holds. */
    fun settle(timeoutMs: Long = 10_000, done: () -> Boolean = { true }): Boolean =
        AppDriver.idleUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The view under [root] that [match]es, scrolling the lists under it to bring it in, as a user would. */
    fun reveal(root: View, match: (View) -> Boolean): View? {
        // A view below the fold never comes without scrolling: wait a little, then scroll.
        settle(2_000) { AppDriver.find(root, match) != null }
        AppDriver.find(root, match)?.let { return it }
        val lists = mutableListOf<RecyclerView>()
        AppDriver.find(root) { if (it is RecyclerView && it.isShown) lists += it; false }
        for (list in lists) for (p in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(p)
            settle()
            AppDriver.find(root, match)?.let { return it }
        }
        return null
    }

    private fun layout(root: Activity, hint: String): TextInputLayout? =
        reveal(root.window.decorView) { it is TextInputLayout && it.isShown && it.hint?.toString() == hint } as? TextInputLayout

    fun field(root: Activity, hint: String): EditText =
        layout(root, hint)?.editText ?: throw AssertionError("no field \"$hint\" in ${AppDriver.texts(root)}")

    fun type(root: Activity, hint: String, text: String) = field(root, hint).setText(text)

    /** The error shown under the form field [hint], once the form is redrawn. */
    fun errorOf(root: Activity, hint: String): String? { settle(); return layout(root, hint)?.error?.toString() }

    /** Taps [v] as a finger would: it must be shown and enabled. */
    fun tap(v: View) {
        assertTrue("$v is not shown", v.isShown)
        assertTrue("$v is disabled", v.isEnabled)
        v.performClick()
        settle()
    }

    /** Taps the text [text] under [root], on the view that takes the click (it or a parent). */
    fun tap(root: View, text: String) {
        var v: View? = reveal(root) { it is TextView && it.isShown && it.text?.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        tap(v ?: throw AssertionError("\"$text\" takes no click"))
    }

    fun tap(root: Activity, text: String) = tap(root.window.decorView, text)

    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The texts of the dialog on top (empty when none is shown). */
    fun dialogTexts(): List<String> = dialog()?.let { AppDriver.texts(it.window!!.decorView) } ?: emptyList()

    /** Waits for a dialog showing [text] and returns all its texts. */
    fun awaitDialog(text: String): List<String> {
        settle { dialogTexts().any { text in it } }
        return dialogTexts().also { assertTrue("no dialog \"$text\": $it", it.any { t -> text in t }) }
    }

    fun tapInDialog(text: String) = tap(dialog()!!.window!!.decorView, text)
}
