/*
 * Shows an account screen where the user edits email, first name and last name, then sends them to
 * the customer profile API. initView runs its steps in a fixed order: the title, then the form
 * model built from the intent data, then the RecyclerView bound to a FormularAdapter over that
 * model, then the validate button. A click first runs the form's local check and only then calls
 * the API. On success, the values the server returns are written back into the form and redrawn.
 * On failure, per-field server errors are attached to the form, redrawn, and the error is shown in
 * a dialog.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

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

class EditUserInfoActivity : ActivityNode(), FormularDelegate {

    companion object {
        /**
         * These are keys inside the HashMap passed under "extra-hashmap", not top-level intent
         * extras.
         */
        private const val EXTRA_USER_EMAIL = "extra-user-email"
        private const val EXTRA_USER_FIRST_NAME = "extra-user-first-name"
        private const val EXTRA_USER_LAST_NAME = "extra-user-last-name"
    }

    /**
     * Both lateinit fields are set during initView, and reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUserInfoForm: UserInfoFormular
    private lateinit var mUserInfoFormAdapter: FormularAdapter

    override val name = "Activity_EDIT_USER_INFO"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)
        initView()
    }

    private fun initView() {
        initUserInfoTitle()
        // This must run before initUserInfoFormView, because the adapter is built from
        // mUserInfoForm and would hit the uninitialized lateinit otherwise.
        setUserInfoFormFromData()
        initUserInfoFormView()
        initValidateButton()
    }


    private fun initUserInfoTitle() {
        val title = findViewById<PUITextviewTitlePage>(R.id.tv_user_info_title)
        title.setText(getString(R.string.TITLE_MY_ACCOUNT))
    }

    private fun initValidateButton() {
        val validateButton = findViewById<PUIButtonValidate>(R.id.btn_user_info_validate)
        validateButton.setText(getString(R.string.ACTION_OK))
        manageOnClickValidateButton()
    }

    private fun manageOnClickValidateButton() {
        val validateButton = findViewById<PUIButtonValidate>(R.id.btn_user_info_validate)
        validateButton.setOnClickListener {
            // The local check only rejects empty fields; anything else is left for the server to
            // reject through onFailure.
            if (mUserInfoForm.isValid()) {
                updateCustomerInfo()
            } else {
                Toolbox.showErrorDialog(
                    this,
                    getString(R.string.LABEL_ALL_FIELD_NOT_FILLED),
                    null,
                    null,
                    null,
                    getString(R.string.ACTION_OK),
                    null,
                    null
                )
            }
        }
    }

    private fun updateCustomerInfo() {
        // The loading dialog is dismissed in both callbacks, so every completed request closes it.
        val loadingDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.updateCustomerProfile(
            mUserInfoForm.email,
            mUserInfoForm.firstName,
            mUserInfoForm.lastName,
            onSuccess = {
                loadingDialog.dismiss()
                Toast.makeText(
                    this,
                    getString(R.string.LABEL_PROFILE_UPDATED),
                    Toast.LENGTH_LONG
                ).show()
                updateUserInfoForm(it.email, it.firstName, it.lastName)
            },
            onFailure = { error, _, errorsMessage ->
                loadingDialog.dismiss()
                mUserInfoForm.setErrors(errors = errorsMessage)
                refreshUserInfoForm()
                Toolbox.showErrorDialog(
                    this,
                    error,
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

    private fun initUserInfoFormView() {
        // The activity is passed both as the context and as the FormularDelegate.
        mUserInfoFormAdapter = FormularAdapter(this, mUserInfoForm, this)
        findViewById<RecyclerView>(R.id.recyclerView_user_info_form).apply {
            layoutManager = LinearLayoutManager(this@EditUserInfoActivity)
            adapter = mUserInfoFormAdapter
        }
    }

    private fun setUserInfoFormFromData() {
        // The caller must supply a HashMap containing all three string keys; a missing extra or
        // key makes a cast fail and onCreate throws.
        val userInfoData = intent.getSerializableExtra("extra-hashmap") as HashMap<*, *>
        val userEmail = userInfoData[EXTRA_USER_EMAIL] as String
        val userFirstName = userInfoData[EXTRA_USER_FIRST_NAME] as String
        val userLastName = userInfoData[EXTRA_USER_LAST_NAME] as String
        // The form is created empty and filled right after, before any adapter reads it.
        mUserInfoForm = UserInfoFormular(this)
        setUserInfoForm(userEmail, userFirstName, userLastName)
    }

    private fun setUserInfoForm(userEmail: String, userFirstName: String, userLastName: String) {
        mUserInfoForm.email = userEmail
        mUserInfoForm.firstName = userFirstName
        mUserInfoForm.lastName = userLastName
    }


    private fun updateUserInfoForm(userEmail: String, userFirstName: String, userLastName: String) {
        // The properties are set first, then the adapter is redrawn to read them.
        setUserInfoForm(userEmail, userFirstName, userLastName)
        refreshUserInfoForm()
    }

    private fun refreshUserInfoForm() {
        mUserInfoFormAdapter.refreshForm()
    }
}
