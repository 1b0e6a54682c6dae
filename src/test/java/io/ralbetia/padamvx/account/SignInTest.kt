package io.ralbetia.padamvx.account

import android.view.View
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.account.UserSteps.errorOf
import io.ralbetia.padamvx.account.UserSteps.type
import io.ralbetia.padamvx.userinfo.account.editpassword.EditUserPasswordActivity
import io.ralbetia.padamvx.userinfo.account.edituserinfo.EditUserInfoActivity
import io.ralbetia.padamvx.userinfo.signin.ForgotPasswordActivity
import io.ralbetia.padamvx.userinfo.signin.SignInActivity
import io.ralbetia.padamvx.userinfo.signup.SignUpActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.PASSWORD
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.fetchParameters
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.open
import io.ralbetia.testsupport.AppDriver.settle
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.tapInDialog
import io.ralbetia.testsupport.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sign in, sign up, forgot password, and the checks of their forms. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * These are the hint texts by which the email and password fields are found; UserSteps
     * compares them exactly with each TextInputLayout's hint.
     */
    private val emailHint = str(R.string.PLACEHOLDER_EMAIL)
    private val passwordHint = str(R.string.PLACEHOLDER_PASSWORD)

    /**
     * Opens the sign-in page and types both fields; an empty string leaves a field blank for the
     * form checks.
     */
    private fun signInPage(email: String, password: String) = open(SignInActivity::class.java).get().also {
        type(it, emailHint, email)
        type(it, passwordHint, password)
    }

    /**
     * Taps the sign-up link and launches the page it asked for; the cast fails if some other page
     * was started.
     */
    private fun signUpFrom(signIn: SignInActivity): SignUpActivity {
        tap(signIn, str(R.string.ACTION_SIGNUP))
        return AppDriver.follow() as SignUpActivity
    }

    /**
     * Email and password are not typed here, because the sign-up page is expected to carry them
     * over from sign-in. The phone field is revealed before it is set, since it may be off screen.
     */
    private fun fillSignUp(a: SignUpActivity, confirm: String, terms: Boolean = true) {
        type(a, str(R.string.PLACEHOLDER_CONFIRM_PASSWORD), confirm)
        type(a, str(R.string.PLACEHOLDER_FIRSTNAME), "Noé")
        type(a, str(R.string.PLACEHOLDER_LASTNAME), "Petit")
        (AppDriver.reveal(a.window.decorView) { it.id == R.id.edt_phone_number } as android.widget.EditText).setText("622334455")
        // Tapping the terms text ticks the box, so terms = false leaves it unticked. Calling this
        // again with terms = true ticks it.
        if (terms) tap(a, str(R.string.TEXT_TERM_AND_CONDITIONS))
    }

    @Test fun signInRefusesAWrongPasswordThenOpensTheApp() {
        val email = newUser()
        // Signs the new user out so that the page itself has to sign in.
        Ralbetia.loginService.logOut(false)
        val a = signInPage(email, "wrong-one")
        tap(a.findViewById<View>(R.id.btn_validate_sign_in))
        awaitDialog("Identifiants incorrects")
        // A wrong password brings both the dialog and the error under the password field, and
        // leaves no session.
        assertEquals("Mot de passe incorrect", errorOf(a, passwordHint))
        assertFalse(Ralbetia.loginService.isLogged())

        tapInDialog(str(R.string.ACTION_OK))
        type(a, passwordHint, PASSWORD)
        tap(a.findViewById<View>(R.id.btn_validate_sign_in))
        // A good sign-in starts SplashActivity again, and the signed-in user is the new account.
        assertEquals(SplashActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        assertTrue(Ralbetia.loginService.isLogged())
        assertEquals(email, (Ralbetia.user as PCustomer).email)
    }

    @Test fun signUpTakesWhatWasTypedOnSignInAndCreatesTheAccount() {
        fetchParameters()
        val email = "new${System.nanoTime()}@ralbetia.test"
        // The sign-up page starts from the email and password typed on sign-in; fillSignUp fills
        // the other fields.
        val a = signUpFrom(signInPage(email, PASSWORD))
        fillSignUp(a, PASSWORD)
        tap(a.findViewById<View>(R.id.btn_validate_sign_up))
        // A new account goes straight to the main page.
        assertEquals(MainActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        val customer = Ralbetia.user as PCustomer
        // The phone typed as 622334455 is stored with its +33 prefix.
        assertEquals(listOf(email, "Noé", "Petit", "+33622334455"), listOf(customer.email, customer.firstName, customer.lastName, customer.phoneNumber))
        Ralbetia.loginService.logOut(false)
        // Signing out and back in proves that the account exists on the server with that password.
        AppDriver.signIn(email, PASSWORD)
    }

    @Test fun forgotPasswordSendsTheMailOnlyForAnEmailAndAKnownAccount() {
        val email = newUser()
        val a = signInPage("", "")
        tap(a, str(R.string.PLACEHOLDER_FORGOT_PASSWORD))
        val f = AppDriver.follow() as ForgotPasswordActivity
        val edit = f.findViewById<android.widget.EditText>(R.id.edt_email)
        val send = f.findViewById<View>(R.id.button_validate)
        // Text that is not an email keeps send disabled.
        edit.setText("pas-un-email")
        assertFalse(send.isEnabled)

        // A well-formed but unknown address reaches the server and gets the no-account dialog.
        edit.setText("inconnu@ralbetia.test")
        tap(send)
        awaitDialog("Aucun compte avec cette adresse")
        tapInDialog(str(R.string.ACTION_OK))

        val mails = StandIn.server.mails.size
        edit.setText(email)
        tap(send)
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Un e-mail de réinitialisation vous a été envoyé", ShadowToast.getTextOfLatestToast())
        assertEquals(mails + 1, StandIn.server.mails.size)
        assertTrue(StandIn.server.mails.last().startsWith("To: $email"))
    }

    /** A form with an empty field, unticked terms or two different passwords sends nothing. */
    @Test fun formsCheckTheirFieldsBeforeSending() {
        fetchParameters()
        val email = "empty${System.nanoTime()}@ralbetia.test"
        // With the password left empty, the form stops at the all-fields dialog.
        val signIn = signInPage(email, "")
        tap(signIn.findViewById<View>(R.id.btn_validate_sign_in))
        awaitDialog(str(R.string.LABEL_ALL_FIELD_NOT_FILLED))
        tapInDialog(str(R.string.ACTION_OK))

        type(signIn, passwordHint, PASSWORD)
        val signUp = signUpFrom(signIn)
        // Unticked terms count as an unfilled field, so the same dialog appears.
        fillSignUp(signUp, PASSWORD, terms = false)
        tap(signUp.findViewById<View>(R.id.btn_validate_sign_up))
        awaitDialog(str(R.string.LABEL_ALL_FIELD_NOT_FILLED))
        tapInDialog(str(R.string.ACTION_OK))

        // The second fill retypes the fields and ticks the terms, so only the password mismatch
        // remains; it shows in a dialog and under the confirmation field.
        fillSignUp(signUp, "other-password")
        tap(signUp.findViewById<View>(R.id.btn_validate_sign_up))
        awaitDialog(str(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL))
        assertEquals(str(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL), errorOf(signUp, str(R.string.PLACEHOLDER_CONFIRM_PASSWORD)))
        // Signing in with the typed email still fails, so none of the three attempts created the
        // account.
        StandIn.ko { s, f -> Ralbetia.loginService.signIn(email, PASSWORD, s) { m, c, _ -> f(m, c) } }
    }

    /** The server's field errors show under their own fields, on each form that sends them. */
    @Test fun serverFieldErrorsShowUnderTheirFields() {
        val taken = newUser()
        Ralbetia.loginService.logOut(false)
        // This uses the email of an existing account and a five-letter password. Both pass the
        // form's own checks (fields filled, passwords equal), so the request reaches the server
        // and its per-field errors come back.
        val signUp = signUpFrom(signInPage(taken, "court"))
        fillSignUp(signUp, "court")
        tap(signUp.findViewById<View>(R.id.btn_validate_sign_up))
        awaitDialog("Le formulaire contient des erreurs")
        assertEquals("Cette adresse e-mail est déjà utilisée", errorOf(signUp, emailHint))
        assertEquals("8 caractères minimum", errorOf(signUp, passwordHint))

        // A second new user is made for the password page, which needs a signed-in account.
        newUser()
        val password = open(EditUserPasswordActivity::class.java).get()
        type(password, str(R.string.PLACEHOLDER_OLD_PASSWORD), "pas-le-bon")
        type(password, str(R.string.PLACEHOLDER_NEW_PASSWORD), "court")
        type(password, str(R.string.PLACEHOLDER_NEW_PASSWORD_CONFIRMATION), "court")
        tap(password.findViewById<View>(R.id.btn_user_edit_password_validate))
        // A wrong current password and a short new one each get their own error under their field.
        awaitDialog("Le mot de passe n'a pas été modifié")
        assertEquals("Mot de passe actuel incorrect", errorOf(password, str(R.string.PLACEHOLDER_OLD_PASSWORD)))
        assertEquals("8 caractères minimum", errorOf(password, str(R.string.PLACEHOLDER_NEW_PASSWORD)))

        // The info page is opened with the first user's email, which another account now holds, so
        // saving is refused with an error under the email field.
        val info = open(EditUserInfoActivity::class.java, hashMapOf("extra-user-email" to taken,
            "extra-user-first-name" to "Léa", "extra-user-last-name" to "Durand")).get()
        tap(info.findViewById<View>(R.id.btn_user_info_validate))
        awaitDialog("Le formulaire contient des erreurs")
        assertEquals("Cette adresse e-mail est déjà utilisée", errorOf(info, emailHint))
    }
}
