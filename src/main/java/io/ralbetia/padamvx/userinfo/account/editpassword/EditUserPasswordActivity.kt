/*
 * Screen for changing the user's password. A UserEditPasswordFormular holds the fields, a
 * FormularAdapter shows them in a RecyclerView, and a save button sends them to the backend.
 * onCreate must build the form before initView, because the adapter and the button-state check
 * both read it. Each field edit checks whether any field is empty and toggles the button, which
 * gets its click listener only when enabled. Saving checks locally first, then either clears the
 * form or shows field errors from the server.
 */
package io.ralbetia.padamvx.userinfo.account.editpassword

import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

class EditUserPasswordActivity : ActivityNode(), FormularDelegate {

    override val name = "Activity_EDIT_USER_PASSWORD"

    //region Attributes
    private lateinit var mUserEditPasswordFormAdapter: FormularAdapter
    /**
     * Shared by this activity and the adapter; it is read for validation, filled with server
     * errors and cleared after success.
     */
    private lateinit var mUserEditPasswordForm: UserEditPasswordFormular
    //endregion Attributes

    //region FormularDelegate
    override fun formularElementClicked(fieldTag:String) {
        super.formularElementClicked(fieldTag)
    }

    /**
     * Runs on every edit reported by the adapter, so the button state follows the field contents.
     */
    override fun formularElementValueDidChange() {
        checkValidateButtonState()
    }
    //endregion FormularDelegate

    //region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_password)

        // Must run before initView, because initEditPasswordForm and checkValidateButtonState both
        // use this lateinit field.
        mUserEditPasswordForm = UserEditPasswordFormular(this)

        initView()
    }
    //endregion Activity

    //region initUserView
    private fun initView() {
        initEditPasswordTitle()
        initEditPasswordForm()
        initValidateButton()
    }

    private fun initEditPasswordTitle() {
        findViewById<PUITextviewTitlePage>(R.id.tv_user_edit_password_title).text = getString(R.string.TITLE_NEW_PASSWORD)
    }

    private fun initEditPasswordForm() {
        // The activity is also the delegate, so field edits come back to
        // formularElementValueDidChange.
        mUserEditPasswordFormAdapter = FormularAdapter(this, mUserEditPasswordForm, this)

        findViewById<RecyclerView>(R.id.recyclerView_user_edit_password_form).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView_user_edit_password_form).adapter = mUserEditPasswordFormAdapter
    }

    private fun initValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_user_edit_password_validate).text = getString(R.string.ACTION_SAVE)

        // Sets the initial state: a form with an empty field starts with the button disabled and
        // no click listener.
        checkValidateButtonState()
    }

    //endregion InitUserView

    //region Callback
    private fun manageOnClickValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_user_edit_password_validate).setOnClickListener {

            // Checks run in order. If all fields are filled but the new and confirmed passwords
            // differ, the form is refreshed and a dialog is shown with no network call.
            if (mUserEditPasswordForm.isValid()) {
                if (mUserEditPasswordForm.areSamePasswords()) {
                    updateCustomerPassword()
                } else {
                    refreshEditUserPasswordForm()
                    val msg = getString(R.string.LABEL_PASSWORD_ARE_UNIDENTICAL)
                    Toolbox.showErrorDialog(this, msg, dialogPositiveTitle = getString(R.string.ACTION_OK))
                }
            } else {
                val msg = getString(R.string.LABEL_ALL_FIELD_NOT_FILLED)
                Toolbox.showErrorDialog(this, msg, dialogPositiveTitle = getString(R.string.ACTION_OK))
            }

        }
    }

    private fun updateCustomerPassword() {
        // The loading dialog is dismissed in both the success and error callbacks.
        val loading = Toolbox.showLoadingDialog(this)
        Ralbetia.api.updatePassword(
            oldPassword = mUserEditPasswordForm.currentPassword,
            password1 = mUserEditPasswordForm.newPassword,
            password2 = mUserEditPasswordForm.confirmedNewPassword,
            success = { message ->
                loading.dismiss()
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                refreshUI()
            },
            error = { message, code, errors ->
                loading.dismiss()
                mUserEditPasswordForm.setErrors(errors)
                refreshEditUserPasswordForm()
                Toolbox.showErrorDialog(this, message, dialogPositiveTitle = getString(R.string.ACTION_OK))
            }
        )
    }

    //endregion Callback

    //region Validate button State
    private fun checkValidateButtonState() {
        if (mUserEditPasswordForm.isOneItemEmpty()) {
            disableValidationButton()
        }
        else {
            enableValidateButton()
        }
    }

    private fun enableValidateButton() {
        findViewById<PUIButtonValidate>(R.id.btn_user_edit_password_validate).enable()
        // The listener is set again each time the button is enabled, and setOnClickListener
        // replaces the earlier one, so only one stays.
        manageOnClickValidateButton()
    }

    private fun disableValidationButton() {
        findViewById<PUIButtonValidate>(R.id.btn_user_edit_password_validate).disable()
    }
    //endregion Validate button State

    //region refresh
    private fun refreshEditUserPasswordForm() {
        mUserEditPasswordFormAdapter.refreshForm()
    }

    private fun refreshUI() {
        // Clears the values, redraws every row, then checks the button state again so it matches
        // the cleared form.
        mUserEditPasswordForm.clearForm()
        findViewById<RecyclerView>(R.id.recyclerView_user_edit_password_form).adapter?.notifyDataSetChanged()
        checkValidateButtonState()
    }
    //endregion refresh
}
