/*
 * Hosts the sign-up screen. onCreate reads a prefilled email and password from a map extra and
 * builds a SignUpFormular, which FormularAdapter shows in a RecyclerView; the adapter reports
 * field clicks back through formularElementClicked. The validate button checks that the form is
 * valid and that both passwords match before it calls the login service. On each failure path the
 * adapter is refreshed and an error dialog opens. A successful sign-up navigates to the main page,
 * and the sign-in link finishes this activity. All analytics calls are tagged with SCREEN_NAME.
 */
package io.ralbetia.padamvx.userinfo.signup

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
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.stringTag

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONObject

class SignUpActivity : ActivityNode(true), FormularDelegate {

    /**
     * Called by FormularAdapter when a field is tapped; the field tag is sent to analytics as the
     * click label.
     */
    override fun formularElementClicked(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
    }

    companion object {

        /**
         * EXTRA_HASHMAP names the intent extra. EXTRA_EMAIL and EXTRA_PASSWORD are keys inside
         * that map, not intent extras of their own.
         */
        private const val EXTRA_EMAIL = "extra-email"
        private const val EXTRA_PASSWORD = "extra-password"
        private const val EXTRA_HASHMAP = "extra-hashmap"
    }

    override val name = "Activity_SIGN_UP"

    private lateinit var mFormAdapter: FormularAdapter

    private lateinit var mSignUpForm: SignUpFormular

    private val SCREEN_NAME = PVXAnalyticsManager.Screen.SIGN_UP.rawValue()

    /**
     * override function
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // The form must exist before initView, because the adapter and the prefill step both use
        // mSignUpForm.
        mSignUpForm = SignUpFormular(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The launcher must supply a HashMap under EXTRA_HASHMAP with String values for both the
        // email and password keys.
        val data = intent.getSerializableExtra(EXTRA_HASHMAP) as  HashMap<String,Any>

        val email: String = data[EXTRA_EMAIL] as String
        val password: String = data[EXTRA_PASSWORD] as String

        initView(email, password)
    }

    /**
     * private function
     */

    private fun initView(email: String, password: String) {
        // The APPEAR event is tracked on every onCreate, including when the activity is recreated.
        Ralbetia.analyticsManager?.let { it.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR) }
        // The adapter is built before the button listener is set, so mFormAdapter is initialized
        // by the time a click refreshes it.
        initSignUpFormAdapter()
        initSignUpTitle()
        initSignUpField(email, password)
        initSignUpValidateButton()
        initSignInTextView()
    }


    private fun initSignUpFormAdapter() {
        recyclerView_sign_up_form.layoutManager = LinearLayoutManager(this)
        mFormAdapter = FormularAdapter(this, mSignUpForm, this)
        recyclerView_sign_up_form.adapter = mFormAdapter
    }

    private fun initSignUpTitle() {
        tv_sign_up_title.text = getString(R.string.TITLE_SIGNUP)
    }

    private fun initSignUpField(email: String, password: String) {

        if (email.count() > 0) {
            mSignUpForm.email = email
        }

        if (password.count() > 0) {
            mSignUpForm.password = password
        }
    }

    private fun initSignUpValidateButton() {
        btn_validate_sign_up.text = getString(R.string.ACTION_REGISTER)
        manageSignUpValidateButton()
    }

    private fun manageSignUpValidateButton() {
        btn_validate_sign_up.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // A password mismatch is reported only once every field is valid; an invalid form
            // shows the generic "not filled" error instead.
            if (mSignUpForm.isValid()) {
                if (mSignUpForm.areSamePasswords()) {
                    signUp()
                } else {
                    mFormAdapter.refreshForm()
                    Toolbox.showErrorDialog(this, getString(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL), dialogPositiveTitle = getString(R.string.ACTION_OK))
                }
            } else {
                // An invalid submit is logged as an APPEAR event that carries an ERROR data entry.
                Ralbetia.analyticsManager?.track(SCREEN_NAME,
                        PAnalyticsManager.EventType.APPEAR,
                        hashMapOf(PAnalyticsManager.DataType.ERROR.content to getString(R.string.FORMULAR_ERROR)))
                mFormAdapter.refreshForm()
                Toolbox.showErrorDialog(this, getString(R.string.LABEL_ALL_FIELD_NOT_FILLED), dialogPositiveTitle = getString(R.string.ACTION_OK))
            }
        }
    }

    private fun signUp() {
        // The loading dialog is dismissed in both the success callback and the error callback.
        val dialog = Toolbox.showLoadingDialog(this)

        Ralbetia.loginService.signUp(email = mSignUpForm.email,
                password = mSignUpForm.password,
                confirmPassword = mSignUpForm.confirmPassword,
                firstname = mSignUpForm.firstName,
                lastname = mSignUpForm.lastName,
                phoneNumber = mSignUpForm.phoneNumber,
                newsletters = mSignUpForm.marketOptIn,
                callback = { _ ->
                    dialog.dismiss()
                    navigateTo(Nodes.mainPage)
                },
                onError = { message: String, _: Int, errors: JSONObject? ->
                    dialog.dismiss()
                    mSignUpForm.setErrors(errors)
                    mFormAdapter.refreshForm()
                    Toolbox.showErrorDialog(this, message, dialogPositiveTitle = getString(R.string.ACTION_OK))
                })
    }

    private fun initSignInTextView() {
        tv_sign_in.text = getString(R.string.ACTION_SIGNIN)
        manageSignInOnClick()
    }

    private fun manageSignInOnClick() {
        tv_sign_in.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // Finishing returns the user to the previous screen rather than opening a sign-in
            // node.
            finish()
        }
    }
}
