/*
 * Lets the user replace the phone number handed in through the launching intent and then confirm
 * the new one with a code. onCreate builds the page in edition mode: a title, a number form filled
 * from the extra, a description and a disabled validate button. A text watcher turns the button on
 * only while the typed number differs from the original and the form reports valid content.
 * Pressing the button asks the API for a code; on success the edition widgets are removed and a
 * code entry block is built. That block calls back onClickValidateCode, which sends the number and
 * code to the API and closes the screen on success.
 */
package io.ralbetia.padamvx.userinfo.account.editphone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.phoneverification.CodeValidationDelegate
import io.ralbetia.padamvx.phoneverification.CodeValidationView
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * Allow user to edit his phone number
 */
class EditUserPhoneActivity : ActivityNode(), CodeValidationDelegate, FormularDelegate {
    companion object {

        /**
         * Looked up inside the hash map stored under "extra-hashmap", not as a top-level intent
         * extra.
         */
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
    }

    override val name = "Activity_EDIT_PHONE"

    private lateinit var phoneNumberView: PhoneNumberFormView
    /**
     * Stays null until a code request succeeds; a new view is built each time showValidationCode
     * runs.
     */
    private var codeValidationView: CodeValidationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_phone)

        initView()
    }

    private fun initView() {
        initEditPhoneTitle()
        initBlockPhoneNumber()
        showEditionMode()
        initDescriptionText()
        initValidateButton()

        // Registered only after the field is filled and the button disabled, so the button starts
        // off and stays off until the user edits the text.
        manageEditPhoneNumber()
    }

    private fun initBlockVerificationCode() {
        codeValidationView = CodeValidationView(this, this, findViewById<ConstraintLayout>(R.id.block_edit_phone_verification_code))
    }

    // BLOCK Phone number
    private fun initBlockPhoneNumber() {
        initPhoneNumberView()
        setPhoneNumber()
    }

    private fun initDescriptionText() {
        val view = findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description)
        view.setText(getString(R.string.TEXT_MY_PHONE))
    }

    private fun initPhoneNumberView() {
        // The block is emptied first so it ends up holding only the form view added below.
        findViewById<ConstraintLayout>(R.id.block_edit_phone_number).removeAllViews()
        phoneNumberView = PhoneNumberFormView(this, findViewById<ConstraintLayout>(R.id.block_edit_phone_number), "FR", this)
        findViewById<ConstraintLayout>(R.id.block_edit_phone_number).addView(phoneNumberView.getView()) // view is private; getView() gives it
    }

    private fun setPhoneNumber() {
        val data = getDataFromExtra()
        phoneNumberView.set(data)

        phoneNumberView.setFieldTextSize(18F)
        phoneNumberView.setPickerTextSize(16F)

        phoneNumberView.requestFocus()
    }

    // TITLE
    private fun initEditPhoneTitle() {
        val title = findViewById<PUITextviewTitlePage>(R.id.tv_edit_user_phone_title)
        title.setText(getString(R.string.TITLE_MY_PHONE))
    }

    // INPUT FIELD
    private fun manageEditPhoneNumber() {
        phoneNumberView.getPhoneField().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, if the extra holds 0612345678, typing that same number back keeps
                // the button off, while any other number the form accepts turns it on.
                if (phoneNumberView.getPhoneNumber() != getDataFromExtra() && phoneNumberView.isValidContent()) {
                    enableValidateButton()
                } else {
                    disableValidateButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun getDataFromExtra(): String {
        // Runs on every keystroke through the watcher; the intent must carry this map with a
        // String under EXTRA_PHONE_NUMBER, otherwise a cast here throws.
        val hashMap = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>

        return hashMap[EXTRA_PHONE_NUMBER] as String
    }

    // BOTTOM
    private fun initValidateButton() {
        val btnValidate = findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate)
        btnValidate.setText(getString(R.string.ACTION_VALIDATE))
        disableValidateButton()
    }

    private fun manageOnClickValidateButton() {
        // Each enable sets the listener again, replacing the previous one; the number is read from
        // the form only at click time.
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).setOnClickListener {
            getValidationCode()
        }
    }

    private fun enableValidateButton() {
        val btnValidate = findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate)
        btnValidate.isEnabled = true
        // The click listener is attached here rather than in initValidateButton, so nothing is
        // wired until the button is first enabled.
        manageOnClickValidateButton()
    }

    private fun disableValidateButton() {
        val btnValidate = findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate)
        btnValidate.isEnabled = false
    }

    // METHODS
    private fun showValidationPhoneNumberView() {
        disablePhoneNumberEdition()
        showValidationCode()
    }

    private fun showValidationCode() {
        initBlockVerificationCode()
    }

    private fun disablePhoneNumberEdition() {
        phoneNumberView.setEdition(false)
        hideEditionMode()
    }

    private fun hideEditionMode() {
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).remove()
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).remove()
    }

    private fun showEditionMode() {
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).show()
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).show()
    }

    private fun getValidationCode() {
        val phoneNumber = phoneNumberView.getPhoneNumber()
        // The loading dialog is dismissed in both the success and the error callback.
        val dialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.getPhoneNumberValidationCode(phoneNumber, { message ->
            dialog.dismiss()
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            // Only a successful request switches to code entry; on error the form stays editable
            // for another try.
            showValidationPhoneNumberView()
        }, { error, _ ->
            dialog.dismiss()
            Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
        })
    }

    /**
     * Code validation delegate methods
     */

    override fun onClickValidateCode(code: String) {
        validatePhoneNumber(code)
    }

    private fun validatePhoneNumber(code: String) {
        // Read from the form again, whose edition was turned off when the code was requested.
        val phoneNumber = phoneNumberView.getPhoneNumber()
        val dialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.validatePhoneNumber(phoneNumber, code, { _, message ->
            dialog.dismiss()
            Toolbox.showToast(this, message)
            // The screen closes only on success; on error the code block stays in place so another
            // code can be entered.
            finish()
        }, { error, _ ->
            dialog.dismiss()
            Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
        })
    }
}
