/*
 * Shows a screen where the user can change a marketing opt-in flag and delete their account. The
 * starting opt-in value comes from the launching intent's serializable "extra-hashmap", under the
 * opt-in key. That value is kept twice: as the last saved value, and in a form object shown
 * through a FormularAdapter. Each form change re-checks the save button, which is enabled only
 * while the form differs from the saved value. Account deletion asks for confirmation, calls the
 * API, then clears history, logs out and calls startOver.
 */
package io.ralbetia.padamvx.userinfo.account.managedata

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.padamvx.userinfo.account.edituserinfo.UserOptInMarketFormular
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setUpperBoldText
import kotlinx.android.synthetic.main.activity_manage_user_data.*

class ManageUserDataActivity : ActivityNode(), FormularDelegate {

    private lateinit var mUserOptInMarketForm: UserOptInMarketFormular
    // Last opt-in value known to be stored. It starts from the intent and is updated only after a
    // successful save, so it is the baseline the form is compared against.
    private var mUserOptInMarket = false
    private lateinit var mUserOptInMarketInfoFormAdapter: FormularAdapter

    override val name: String = "Activity_EDIT_USER_DATA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_user_data)

        // Must run before initView, because the save button state set up there compares against
        // mUserOptInMarket. Otherwise an intent value of true would meet the default false and
        // enable the button wrongly.
        initUserOptInMarketData()
        initView()
    }

    override fun formularElementValueDidChange() {
        manageSaveButtonState()
    }

    override fun formularElementClicked(fieldTag: String) {
        super.formularElementClicked(fieldTag)
    }

    private fun initView() {
        initUserOptInMarketView()
        initDeleteAccountView()
    }

    private fun initUserOptInMarketView() {
        initUserOptInMarketTitle()
        // The form must exist before the adapter and the save button are set up, since both read
        // the lateinit mUserOptInMarketForm.
        setUserInfoFormFromData()
        initUserOptInMarketInfoFormView()
        initOptInMarketSaveButton()
    }

    private fun initUserOptInMarketData() {
        // Both casts are to non-null types, so a missing extra or a missing key throws here.
        val data: HashMap<String, Any> = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        val userOptInMarket = data[EXTRA_USER_OPT_IN_MARKET]
        updateOptInMarketData(userOptInMarket as Boolean)
    }

    private fun initUserOptInMarketTitle() {
        tv_user_opt_in_title.text = getString(R.string.LABEL_DATA_MANAGMENT)
        tv_user_opt_in_title.setUpperBoldText()
    }

    private fun setUserInfoFormFromData() {
        // Reads the same extra again, so the form and the saved value start equal and the save
        // button starts disabled.
        val data: HashMap<String, Any> = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        val userOptInMarket = data[EXTRA_USER_OPT_IN_MARKET] as Boolean
        mUserOptInMarketForm = UserOptInMarketFormular(this)
        setUserOptInMarketInfoForm(userOptInMarket)
    }

    private fun initUserOptInMarketInfoFormView() {
        mUserOptInMarketInfoFormAdapter = FormularAdapter(this, mUserOptInMarketForm, this)
        recyclerView_user_opt_in_form.layoutManager = LinearLayoutManager(this)
        recyclerView_user_opt_in_form.adapter = mUserOptInMarketInfoFormAdapter
    }

    private fun setUserOptInMarketInfoForm(userOptInMarket: Boolean) {
        with(mUserOptInMarketForm) {
            marketOptIn = userOptInMarket
        }
    }

    private fun updateOptInMarketData(userOptInMarket: Boolean) {
        mUserOptInMarket = userOptInMarket
    }

    private fun initOptInMarketSaveButton() {
        btn_opt_in_save.text = getString(R.string.ACTION_SAVE)
        manageSaveButtonState()
    }

    private fun manageSaveButtonState() {
        btn_opt_in_save.apply {
            // For example, saved false and form toggled to true enables the button; toggling back
            // to false disables it again.
            val isModifiedOptInMarket = mUserOptInMarket != mUserOptInMarketForm.marketOptIn
            isEnabled = isModifiedOptInMarket
            // A click listener is set on each change that leaves the form modified. While the
            // button is disabled, the listener cannot fire.
            if (isModifiedOptInMarket) {
               manageOnClickSaveButton()
            }
        }
    }

    private fun manageOnClickSaveButton() {
        btn_opt_in_save.setOnClickListener {
            updateUserInfo()
        }
    }

    private fun updateUserInfo() {
        // The loading dialog is dismissed in both the success and the error callback. Only the
        // form's opt-in value is passed; the first three parameters are null.
        Toolbox.showLoadingDialog(this).also { loadingDialog ->
            Ralbetia.loginService.updateUser(null, null, null, mUserOptInMarketForm.marketOptIn,
                {
                    loadingDialog.dismiss()
                    val message = getString(R.string.LABEL_PROFILE_UPDATED)
                    PUIKitToolbox.showSuccessTempDialog(this, message)
                    // The form value becomes the new baseline, so the following state check
                    // disables the button until the next change.
                    updateOptInMarketData(mUserOptInMarketForm.marketOptIn)
                    manageSaveButtonState()
                },{ errorTitle, errorCode, errorJson ->
                    loadingDialog.dismiss()
                    val errorButton = getString(R.string.ACTION_OK)
                    // Shows the error title with a single OK button.
                    Toolbox.showErrorDialog(this@ManageUserDataActivity, errorTitle, null, null, null, errorButton, null, null)?.show()
                })
        }
    }

    private fun initDeleteAccountView() {
        tv_delete_account.text = getString(R.string.ACTION_DELETE_ACCOUNT)

        imageView_delete_account.setImageDrawable( ContextCompat.getDrawable(this, R.drawable.ic_delete_user))
        view_delete_account.setOnClickListener {
            manageDeleteAccountView()
        }
    }

    private fun manageDeleteAccountView() {
        val title = getString(R.string.PAGE_TITLE_CONFIRM_DELETE_POPUP)
        val message = getString(R.string.TEXT_CONFIRM_DELETE_POPUP)
        val primaryButtonText = getString(R.string.ACTION_DELETE)
        val secondaryButtonText = getString(R.string.ACTION_CANCEL)
        // The primary button runs the deletion after closing the confirmation; the secondary
        // button gets no callback.
        PUIKitToolbox.showRalbetiaCustomDialog(this, title,message,
            primaryButtonText, secondaryButtonText, { dialog ->
                dialog.dismiss()
                val loadingDialog = Toolbox.showLoadingDialog(this)
                loadingDialog.show()
                // The success callback receives a message string, which is shown before logging
                // out.
                Ralbetia.api.deleteCustomerAccount( {
                    loadingDialog.dismiss()
                    PUIKitToolbox.showSuccessTempDialog(this, it)
                    logout()
                }, { errorDetails, errorCode ->
                    loadingDialog.dismiss()
                    val errorButton = getString(R.string.ACTION_OK)
                    Toolbox.showErrorDialog(this@ManageUserDataActivity, errorDetails, null, null, null, errorButton, null, null)?.show()
                })
            }, null)
    }

    fun logout() {
        // Suggestion history is cleared and the login service logged out before startOver is
        // called.
        LocationHistoryManager.clearSuggestionHistory()
        Ralbetia.loginService.logOut()
        startOver()
    }

    companion object {
        /**
         * Key read from the intent's "extra-hashmap"; its value must be a Boolean.
         */
        private const val EXTRA_USER_OPT_IN_MARKET = "extra-user-opt-in-market"
   }
}
