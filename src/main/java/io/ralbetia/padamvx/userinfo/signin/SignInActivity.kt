/*
 * Runs the sign-in screen. A RecyclerView renders the fields of a SignInFormular, whose items are
 * bound to its email and password properties. The validate button either calls the login service
 * or redraws the form and shows an error dialog. onCreate must build the formular before initView,
 * because the adapter and every click handler read it. On success the screen goes to the splash
 * node; on failure the server's field errors are copied back onto the form. The sign-up and
 * forgot-password links also navigate, and sign-up passes along the typed credentials.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.views.CurrentServerView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : ActivityNode(true,
                                    false
), FormularDelegate {

    override val name = "Activity_SIGN_IN"
    // This is the screen key used for both the APPEAR event and the click tracking of the two
    // links.
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.SIGN_IN.rawValue()

    // Both lateinit fields are assigned during onCreate; reading either one earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mSignInForm: SignInFormular
    private lateinit var mSignInFormAdapter: FormularAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // Init formular
        mSignInForm = SignInFormular(this)
        // This must come after the formular assignment above, since the adapter and the handlers
        // set up here dereference mSignInForm.
        initView()
    }

    private fun initView() {
        // Analytics : Entry point
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        // Sign in view
        initSignInTitle()
        initSignInFormAdapter()
        initSignInValidateButton()
        initSignUpFeature()
        initForgotPasswordTextView()
        // Current API server target view
        initCurrentServerView()
    }

    private fun initSignInFormAdapter() {
        recyclerView_sign_in_form.layoutManager = LinearLayoutManager(this)
        // The activity is passed twice: once as the context and once as the FormularDelegate.
        mSignInFormAdapter = FormularAdapter(this, mSignInForm, this)
        recyclerView_sign_in_form.adapter = mSignInFormAdapter
    }

    private fun initSignInTitle() {
        tv_sign_in_title.text = getString(R.string.TITLE_WELCOME)
    }

    private fun initSignInValidateButton() {
        btn_validate_sign_in.text = getString(R.string.ACTION_CONNEXION)
        manageSignInValidateButton()
    }

    private fun manageSignInValidateButton() {
        btn_validate_sign_in.setOnClickListener {
            // isValid clears previous errors and only checks that both strings are non-empty; for
            // example, a typed email with an empty password gives false.
            if (mSignInForm.isValid()) {
                logIn()
            } else {
                // The redraw drops any error text that isValid just cleared, before the dialog
                // appears.
                mSignInFormAdapter.refreshForm()
                Toolbox.showErrorDialog(this,
                                        getString(R.string.LABEL_ALL_FIELD_NOT_FILLED),
                                        dialogPositiveTitle = getString(R.string.ACTION_OK)
                )
            }
        }
    }

    private fun logIn() {
        // Both callbacks below dismiss this dialog, so it never stays open after a reply.
        val waitingDialog = Toolbox.showLoadingDialog(this)
        // The success payload is ignored; only the navigation matters.
        Ralbetia.loginService.signIn(mSignInForm.email, mSignInForm.password, { data ->
            waitingDialog.dismiss()
            navigateTo(Nodes.splashPage)
        }, { apiError, code, errors ->
            waitingDialog.dismiss()

            // errors may be null, in which case setErrors only clears the old messages.
            mSignInForm.setErrors(errors)
            mSignInFormAdapter.refreshForm()

            Toolbox.showErrorDialog(this,
                                    apiError,
                                    dialogPositiveTitle = getString(R.string.ACTION_OK)
            )
        })
    }

    private fun refreshSignInForm() {
        mSignInFormAdapter.refreshForm()
    }

    // region Others

    private fun initCurrentServerView() {
        // The instance is built with the container view and is not stored.
        CurrentServerView(this, block_current_server)
    }

    private fun initSignUpFeature() {
        // Sign-up is always shown here; hideSignUpButton is the matching way to hide it.
        showSignUpButton()
    }

    private fun initSignUpButton() {
        tv_sign_up.text = getString(R.string.ACTION_SIGNUP)

        manageSignUpOnClick()
    }

    private fun showSignUpButton() {
        tv_sign_up.show()

        // Each call also resets the label and re-registers the click listener, which replaces the
        // previous one.
        initSignUpButton()
    }

    private fun hideSignUpButton() {
        tv_sign_up.remove()
    }

    private fun manageSignUpOnClick() {
        tv_sign_up.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())

            // The map holds whatever is currently typed, including empty strings, under the
            // companion keys.
            val extras = hashMapOf(Pair(EXTRA_EMAIL, mSignInForm.email),
                                   Pair(EXTRA_PASSWORD, mSignInForm.password)
            )
            // The copy is needed because hashMapOf infers HashMap<String, String>, and HashMap is
            // invariant, so it is not a HashMap<String, Any>.
            navigateTo(Nodes.signUpPage, HashMap<String, Any>(extras))
        }
    }

    private fun initForgotPasswordTextView() {
        tv_sign_in_forgot_password.text = getString(R.string.PLACEHOLDER_FORGOT_PASSWORD)

        manageForgotPasswordOnClick()
    }

    private fun manageForgotPasswordOnClick() {
        tv_sign_in_forgot_password.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())

            navigateTo(Nodes.forgotPasswordPage)
        }
    }

    // endregion

    companion object {

        /**
         * These keys are private, so a receiving screen must repeat the same literals to read the
         * extras.
         */
        private const val EXTRA_EMAIL = "extra-email"
        private const val EXTRA_PASSWORD = "extra-password"
    }
}
