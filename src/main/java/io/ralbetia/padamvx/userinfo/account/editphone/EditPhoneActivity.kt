/*
 * Lets the user change their phone number in two stages. It starts from a number passed in the
 * launching intent and enables the validate button only when the entered number differs from it
 * and is valid. Pressing the button asks the API to send a code. On success it locks the field,
 * removes the description and button, and builds a CodeValidationView. That view calls back
 * onClickValidateCode with the typed code, which is sent to the API. The activity finishes once
 * the server accepts the code.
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
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.phoneverification.CodeValidationDelegate
import io.ralbetia.padamvx.phoneverification.CodeValidationView
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class EditPhoneActivity : ActivityNode(), CodeValidationDelegate, FormularDelegate {

    companion object {
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
    }

    private lateinit var phoneNumberView: PhoneNumberFormView
    /**
     * This stays null until a code request succeeds and the verification block is built.
     */
    private var codeValidationView: CodeValidationView? = null

    override val name: String
        get() = "Activity_EDIT_PHONE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_user_phone)

        // The button is disabled here before the text watcher is attached. The first state
        // therefore holds until the user edits the number.
        initView()
    }

    private fun initView() {
        initBlockPhoneNumber()
        showEditionMode()
        initDescriptionText()
        initValidateButton()
        manageEditPhoneNumber()
    }

    private fun initBlockVerificationCode() {
        codeValidationView = CodeValidationView(
            this,
            this,
            findViewById<ConstraintLayout>(R.id.block_edit_phone_verification_code)
        )
    }

    private fun initBlockPhoneNumber() {
        initPhoneNumberView()
        setPhoneNumber()
    }

    private fun initDescriptionText() {
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).text =
            getString(R.string.TEXT_MY_PHONE)
    }

    private fun initPhoneNumberView() {
        val phoneNumberLayout: ConstraintLayout = findViewById(R.id.block_edit_phone_number)

        phoneNumberView = PhoneNumberFormView(this, phoneNumberLayout, "FR", this)
    }

    private fun setPhoneNumber() {
        val phoneNumber = this.getDataFromExtra()
        phoneNumberView.set(phoneNumber)
        phoneNumberView.setFieldTextSize(18f)
        phoneNumberView.setPickerTextSize(16f)
        phoneNumberView.requestFocus()
    }

    private fun manageEditPhoneNumber() {
        phoneNumberView.getPhoneField().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The original number is read again from the intent on each change. Typing the
                // original number back, or an invalid one, disables the button again.
                if (phoneNumberView.getPhoneNumber() != this@EditPhoneActivity.getDataFromExtra() && phoneNumberView.isValidContent()) {
                    this@EditPhoneActivity.enableValidateButton()
                } else {
                    this@EditPhoneActivity.disableValidateButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }


    private fun getDataFromExtra(): String {
        // The launching intent must carry a HashMap under EXTRA_HASHMAP with a String under
        // EXTRA_PHONE_NUMBER. If either is missing or has another type, these casts throw.
        val map = this.intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<*, *>
        return map[EXTRA_PHONE_NUMBER] as String
    }

    private fun initValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).text =
            getString(R.string.ACTION_VALIDATE)

        disableValidateButton()
    }

    private fun manageOnClickValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).setOnClickListener {
            getValidationCode()
        }
    }

    private fun enableValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).isEnabled = true

        // This is called on every enabling keystroke. setOnClickListener replaces the previous
        // listener, so one click still sends one request.
        manageOnClickValidateButton()
    }

    private fun disableValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_edit_phone_validate).isEnabled = false
    }

    private fun showValidationPhoneNumberView() {
        disablePhoneNumberEdition()
        showValidationCode()
    }

    private fun showValidationCode() {
        // This activity is passed as the delegate, so code entry comes back through
        // onClickValidateCode.
        initBlockVerificationCode()
    }

    private fun disablePhoneNumberEdition() {
        // The number field is locked so the number the code was sent to can't change before
        // validation.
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

    /******************************************************
     * Api-Network
     */

    private fun getValidationCode() {
        val phoneNumber = phoneNumberView.getPhoneNumber()
        // The loading dialog is dismissed in both callbacks of the request below.
        val dialog = Toolbox.showLoadingDialog(this)

        // On failure only an error dialog is shown. The field stays editable and the button stays
        // in place, so the user can retry.
        Ralbetia.api.getPhoneNumberValidationCode(
            phoneNumber = phoneNumber,
            result = { message ->
                dialog.dismiss()
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                showValidationPhoneNumberView()
            },
            error = { message, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(
                    this,
                    message,
                    null,
                    null,
                    null,
                    getString(R.string.ACTION_OK),
                    null,
                    null,
                )
            }
        )
    }

    private fun validatePhoneNumber(code: String) {
        // The number is read from the now-locked field, so it matches the one the code was
        // requested for.
        val phoneNumber = phoneNumberView.getPhoneNumber()
        val dialog = Toolbox.showLoadingDialog(this)

        // On success a toast is shown and the activity finishes. On failure the code view stays
        // open for another try.
        Ralbetia.api.validatePhoneNumber(
            phoneNumber = phoneNumber,
            validationCode = code,
            result = { _, message ->
                dialog.dismiss()
                Toolbox.showToast(this, message)
                finish()
            },
            error = { message, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(
                    this,
                    message,
                    null,
                    null,
                    null,
                    getString(R.string.ACTION_OK),
                    null,
                    null
                )
            }
        )
    }

    /***********************************************************
     * Override
     */

    override fun onClickValidateCode(code: String) {
        // CodeValidationView invokes this delegate callback with the code the user entered.
        validatePhoneNumber(code)
    }
}
