/*
 * Shows the logged-in user's stored phone number in a read-only form next to a code entry block,
 * and submits the typed code to the backend. onCreate builds the phone block first, then the code
 * block. CodeValidationView reports a submitted code back through onClickValidateCode. That starts
 * validatePhoneNumber, and on success a second call, refreshUserInfo, reloads the user before this
 * screen closes and opens the main page. Each backend call shows its own loading dialog and
 * dismisses it on success and on failure alike. A failure shows an error dialog with an OK action
 * and leaves the user here to try again.
 */
package io.ralbetia.padamvx.phoneverification

import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox

/**
 * When user is logged in but phone number is not verified :
 * Here's the activity to show verification code
 */
class ValidatePhoneActivity : ActivityNode(hideActionBar = true), CodeValidationDelegate, FormularDelegate {
    private lateinit var codeValidationView: CodeValidationView
    private lateinit var phoneNumberView: PhoneNumberFormView
    override val name = "Activity_VALIDATE_PHONE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_phone)
        initView()
    }

    /******************** View ********************/

    private fun initView() {
        initBlockPhoneNumber()
        initBlockVerificationCode()
    }

    private fun initBlockVerificationCode() {
        codeValidationView = CodeValidationView(this, this, findViewById(R.id.block_validation_code))
    }

    private fun initBlockPhoneNumber() {
        initPhoneNumberView()
        setPhoneNumber()

    }

    private fun initPhoneNumberView() {
        // The container is emptied before the form view is added, so it ends up holding only that
        // view.
        findViewById<ConstraintLayout>(R.id.block_phone_number).removeAllViews()
        phoneNumberView = PhoneNumberFormView(this, findViewById(R.id.block_phone_number), "FR", this)
        findViewById<ConstraintLayout>(R.id.block_phone_number).addView(phoneNumberView.getView()) // view is private; getView() gives it
    }

    private fun setPhoneNumber() {
        val userPhoneNumber = getUserPhoneNumber()
        phoneNumberView.set(userPhoneNumber)
        phoneNumberView.setFieldTextSize(18f)
        phoneNumberView.setPickerTextSize(16f)
        // The number set just above is shown but not editable here.
        phoneNumberView.setEdition(false)
    }

    private fun getUserPhoneNumber(): String {
        // The !! throws a NullPointerException if no user is loaded, so this screen relies on a
        // logged-in user.
        return Ralbetia.user!!.phoneNumber
    }

    /******************** Listener ********************/

    override fun onClickValidateCode(code: String) {
        validatePhoneNumber(code)
    }

    /******************** Backend call ********************/

    private fun validatePhoneNumber(code: String) {
        // The number sent is read back from the form view, not taken again from Ralbetia.user.
        val phoneNumber = phoneNumberView.getPhoneNumber()
        val dialog = Toolbox.showLoadingDialog(this)
        // Both success arguments are ignored, and success leads straight into the user info
        // refresh. Validation and refresh each manage their own dialog.
        Ralbetia.api.validatePhoneNumber(phoneNumber, code, { _, _ ->
            dialog.dismiss()
            refreshUserInfo()
        }, { error, _ ->
            dialog.dismiss()
            val action = getString(R.string.ACTION_OK)
            Toolbox.showErrorDialog(this@ValidatePhoneActivity, error, null, null, null, action)
        })
    }

    private fun refreshUserInfo() {
        val dialog = Toolbox.showLoadingDialog(this)
        Ralbetia.loginService.getUserInfos({ _ ->
            dialog.dismiss()
            // This activity is finished before navigating, so it is not left beneath the main
            // page.
            this.finish()
            this.navigateTo(Nodes.mainPage)
        }, { error, _ ->
            dialog.dismiss()
            val action = getString(R.string.ACTION_OK)
            Toolbox.showErrorDialog(this@ValidatePhoneActivity, error, null, null, null, action)
        })
    }
}
