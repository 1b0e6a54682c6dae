/*
 * Replaces the parent's content with a phone-verification screen made of a title, a description,
 * four code fields and a Continue button. The fields are passed to CodeVerificationFormManager,
 * whose callbacks drive the button. The ko callback disables the button. The ok callback runs
 * checkFields, whose success callback enables the button with the code and whose failure callback
 * disables it and shows an error dialog. The button starts disabled and forwards a code to the
 * delegate's onClickValidateCode only after enableValidateButton has run.
 */
package io.ralbetia.padamvx.phoneverification

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.phone.CodeVerificationFormManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

import kotlinx.android.synthetic.main.view_code_validation.view.*

class CodeValidationView(
    private val context: Context,
    private val listener: CodeValidationDelegate,
    parent: ViewGroup) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_code_validation, parent, false)
    // Assigned in initBlockVerificationCode, which initView runs before manageEditText reads it.
    // Swapping those calls would throw UninitializedPropertyAccessException.
    private lateinit var codeFormManager: CodeVerificationFormManager

    init {
        // Views already in parent are removed, so this screen is the container's only content.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initTitleText()
        initDescriptionText()
        initBlockVerificationCode()
        initCodeEditTextColor()
        manageEditText()
        initValidateButton()
    }

    private fun initBlockVerificationCode() {
        val editText1 = view.edt_value_1
        val editText2 = view.edt_value_2
        val editText3 = view.edt_value_3
        val editText4 = view.edt_value_4
        codeFormManager = CodeVerificationFormManager(editText1, editText2, editText3, editText4)
    }

    private fun initCodeEditTextColor() {
        val array = arrayOf(view.edt_value_1, view.edt_value_2, view.edt_value_3, view.edt_value_4)
        setEditTextTextColor(*array)
    }

    private fun setEditTextTextColor(vararg edt : EditText) {
        for (editText in edt){
            editText.setTextColor(ContextCompat.getColor(context, R.color.colorText))
        }
    }

    private fun manageEditText(){
        val onEachCodeVerificationOk = {
            codeFormManager.checkFields(::enableValidateButton, {reason, message ->
                disableValidateButton()
                val buttonText = context.getString(R.string.ACTION_OK)
                Toolbox.showErrorDialog(context, message, reason, dialogPositiveTitle = buttonText)
            })
        }
        val onEachCodeVerificationKo = {
            disableValidateButton()
        }
        codeFormManager.manageFields(onEachCodeVerificationOk, onEachCodeVerificationKo)
    }
    private fun initTitleText() {
        view.tv_enter_code_title.text = context.getString(R.string.TITLE_PHONE_VALIDATION)
    }

    private fun initDescriptionText() {
        view.tv_description.text = context.getString(R.string.TEXT_PHONE_VALIDATION)
    }

    private fun initValidateButton() {
        view.btn_code_validation_validate.text = context.getString(R.string.ACTION_CONTINUE)
        // Starts disabled, and no click listener is set until enableValidateButton runs.
        disableValidateButton()
    }

    private fun manageOnClickValidateButton(code: String) {
        // Each call replaces the previous listener, so a click always sends the code from the
        // latest enableValidateButton call. Disabling the button leaves this listener in place.
        view.btn_code_validation_validate.setOnClickListener {
            listener.onClickValidateCode(code)
        }
    }

    internal fun enableValidateButton(code: String) {
        view.btn_code_validation_validate.enable()
        manageOnClickValidateButton(code)
    }

    internal fun disableValidateButton() {
        view.btn_code_validation_validate.disable()
    }
}
