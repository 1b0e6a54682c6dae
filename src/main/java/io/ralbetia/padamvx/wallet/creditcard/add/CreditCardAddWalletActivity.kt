/*
 * Screen for adding a credit card to the customer's wallet. onCreate hands the activity to the
 * shared payment provider and fills the labels, then builds the card form. A save click shows a
 * loading dialog and validates the form. If the form is valid, the card is named and added through
 * the provider. If the favourite toggle is on, the customer wallet is then fetched and the
 * wallet's last card is made the default. Each success and failure path dismisses the loading
 * dialog it opened, and only success finishes the activity.
 */
package io.ralbetia.padamvx.wallet.creditcard.add

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.puiedittext.PUIEdittextSimple
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.Toolbox

class CreditCardAddWalletActivity : ActivityNode() {
    /**
     * Set by initCardViewCb during initView, which onCreate runs before any click can read it.
     */
    lateinit var creditCardFormView : CreditCardFormView
    override val name: String
        get() = "Activity_ADD_CB"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_add_card)
        // The provider gets this activity as its context before any view is built, and
        // onActivityResult forwards results back to it.
        App.appPaymentProvider.setContext(this)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode and data are forwarded; resultCode is dropped here.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }
    private fun initView(){
        initEditCardName()
        initCardViewCb()
        initCheckFavorite()
        initSaveButton()
        // initSaveButton only sets the label, and this call attaches the click handler.
        manageSaveButton()
        initInfoPayment()
    }

    private fun initEditCardName()
    {
        val simpleEdittext = findViewById<PUIEdittextSimple>(R.id.edit_card_name)
        simpleEdittext.hint = getString(R.string.LABEL_HINT_NAME_YOUR_CB)
    }

    private fun initCardViewCb(){
        creditCardFormView = CreditCardFormView(this, findViewById<LinearLayout>(R.id.cardview_cb))
    }

    private fun initCheckFavorite(){
        val favoriteTitle = this.findViewById<TextView>(R.id.tv_favorite_cb)
        favoriteTitle.text = this.getString(R.string.LABEL_DEFAULT_CB)
    }

    private fun initSaveButton(){
        val buttonSave = this.findViewById<PUIButtonValidate>(R.id.btn_save)
        buttonSave.text = this.getString(R.string.ACTION_SAVE)
    }

    private fun manageSaveButton() {
        val buttonSave = this.findViewById<PUIButtonValidate>(R.id.btn_save)
        buttonSave.setOnClickListener {
            // This dialog is handed on to manageSaveCard, which dismisses it. On a validation
            // failure it is dismissed in the second callback instead.
            val loadingDialog = Toolbox.showLoadingDialog(this)
            // The validated values given to the success callback are unused; the card that is
            // saved is creditCardFormView.newCard.
            creditCardFormView.formManager.checkFields(
              { cardNumber: String, expirationMonth: String, expirationYear: String, securityCode: String ->
                  manageSaveCard(loadingDialog)
              },
              { reason: String, message: String ->
                  loadingDialog.dismiss()
                  Toolbox.showErrorDialog(
                      this, message
                      , null, null, null,
                      getString(R.string.ACTION_OK), null, null
                  )
              })
        }
    }

    /**
     * Opens its own loading dialog because the one from the save click was already dismissed in
     * manageSaveCard.
     */
    private fun manageSaveCardAsDefault()
    {
        val loadingDialog = Toolbox.showLoadingDialog(this)
        // The newly added card is taken to be the last entry of creditcards. If that list is
        // empty, last() throws NoSuchElementException.
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider,{
            App.appPaymentProvider.setDefaultCard(it.creditcards.last().id,
            {
                // The loading dialog is closed before leaving, as on failure.
                loadingDialog.dismiss()
                finish()
            },{
                // The provider's failure gives (title, message): the message is the second one.
                _: String, message: String -> run {
                    loadingDialog.dismiss()
                    message?.let { errorMessage ->
                        Toolbox.showErrorDialog(
                            this@CreditCardAddWalletActivity, errorMessage, null,
                            null, null,
                            getString(R.string.ACTION_OK), null, null
                        )
                    }
                }
            })

        }){
            // The wallet fetch fails with a message and an Int code; only the message is shown.
            message: String, _: Int -> run {
            loadingDialog.dismiss()
            Toolbox.showErrorDialog(
                this@CreditCardAddWalletActivity, message, null,
                null, null,
                getString(R.string.ACTION_OK), null, null
            )
        }
        }
    }

    private fun manageSaveCard(loadingDialog : AlertDialog){
        // The name is read from the field at save time and written into newCard just before the
        // add call.
        creditCardFormView.newCard.name = findViewById<PUIEdittextSimple>(R.id.edit_card_name).editableText.toString()

        App.appPaymentProvider.add(creditCardFormView.newCard, {
            loadingDialog.dismiss()
            Toolbox.showSuccessSnackBar(this, getString(R.string.FLOW_HELPER_SUCCESS_SAVE_CB))
            // The success snackbar is shown first. With the toggle checked, a second provider
            // round trip sets the default and finishes the activity; otherwise the activity
            // finishes at once.
            if(this.findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked())
            {
                manageSaveCardAsDefault()
            }
            else {
                finish()
            }

        }, {
            // errorCode is ignored; the user sees only errorMessage, and the screen stays open so
            // they can retry.
            errorMessage, errorCode ->
                run {
                    loadingDialog.dismiss()
                    Toolbox.showErrorDialog(
                        this,
                        errorMessage,
                        null,
                        null,
                        null,
                        getString(R.string.ACTION_OK),
                        null,
                        null
                    )
                }
        })
    }

    private fun initInfoPayment()
    {
        var paymentText = this.findViewById<TextView>(R.id.tv_info_paiement)
        paymentText.text = getString(R.string.LABEL_INFO_PAYMENT_SOLUTION_RALBETIA)
    }
}
