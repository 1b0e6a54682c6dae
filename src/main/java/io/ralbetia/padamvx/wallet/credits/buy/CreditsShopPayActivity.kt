/*
 * Runs the checkout screen for buying one credits pack. onCreate shows a loading dialog and
 * fetches the customer wallet, and only after that succeeds does initView read the pack from the
 * intent, fill the invoice, build the payment mode picker and wire the pay button. A tap on pay
 * asks the selected payment mode to charge the pack's price; on success the returned PaymentParams
 * go to the purchase API, whose returned wallet balance updates the stored credit amount before
 * the screen closes with deepFinish. The shared payment provider receives this activity as its
 * context and gets this activity's results forwarded to it.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.deepFinish
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceView
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.views.PaymentModesView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.formatPriceWithCents
import io.ralbetia.ralbetia_android_design_system_module.show

class CreditsShopPayActivity : ActivityNode(), PaymentModeViewDelegate {

    companion object {
        /**
         * Key of the CreditsPack entry inside the map that the intent carries under EXTRA_HASHMAP.
         */
        private const val EXTRA_CREDITS_PACK = "extra-credits-pack"
    }

    override val name: String = "Activity_SHOP_CREDITS_PAY"

    /**
     * Stays null until the wallet has loaded, so the pay click reads it with a safe call.
     */
    private var paymentModesView: PaymentModesView? = null

    /**
     * Assigned only in initView, after the wallet loads; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var creditPackToBuy: CreditsPack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        getWalletData()


        App.appPaymentProvider.setContext(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode and data reach the provider; resultCode is not passed on.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    private fun initView(wallet: PWallet) {
        findViewById<ConstraintLayout>(R.id.block_payment_mode_selection).show()

        // The intent must carry a HashMap under EXTRA_HASHMAP with a CreditsPack under
        // EXTRA_CREDITS_PACK, or these casts throw.
        val creditPackMap = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any?>
        creditPackToBuy = creditPackMap[EXTRA_CREDITS_PACK] as CreditsPack

        initPaymentInfo()
        initBlockPaymentMode(wallet)
        initPayButton(creditPackToBuy)
        showPaymentInfo()

    }

    private fun initPaymentInfo() {
        // The invoice is built from the pack price as a Double, then its information block is
        // emptied and holds only the credits row.
        InvoiceView(this, findViewById(R.id.block_invoice), creditPackToBuy.price.toDouble()).view.apply {
            with(this.findViewById<LinearLayout>(R.id.block_invoice_informations)) {
                // Inflated without attaching so that removeAllViews can clear the block first and
                // the row is then its only child.
                val creditViewToAdd = LayoutInflater.from(this@CreditsShopPayActivity).inflate(R.layout.view_credits_invoice, this, false)
                this.removeAllViews()
                this.addView(creditViewToAdd)

                // The pack value fills the label's format placeholder, e.g. value 10 gives the
                // label text with 10 in it.
                creditViewToAdd.findViewById<PUITextviewCardSecondary>(R.id.tv_credits_value).text = getString(R.string.LABEL_X_CREDITS_VALUE).format(creditPackToBuy.value)
                creditViewToAdd.findViewById<PUITextviewCardSecondary>(R.id.tv_credits_price).text = "${creditPackToBuy.price} €"
            }
        }
        this.findViewById<ImageView>(R.id.imageView_info).setImageDrawable(ContextCompat.getDrawable(this@CreditsShopPayActivity, R.drawable.ic_information))
        this.findViewById<TextView>(R.id.tv_info_paiement).text = getString(R.string.LABEL_INFO_PAYMENT_SOLUTION_RALBETIA)
    }

    private fun initBlockPaymentMode(wallet: PWallet) {
        paymentModesView = PaymentModesView(this, findViewById(R.id.block_choose_payment_mode), wallet, App.appPaymentProvider, this, null, true)
    }

    private fun initPayButton(creditsPack: CreditsPack) {
        // For a price of 20, the label is the pay action text, a space, then Toolbox.formatPrice
        // applied to "20" and "€".
        val payButtonText = getString(R.string.ACTION_PAY) + " " + Toolbox.formatPrice(creditsPack.price.toString(), "€")
        findViewById<PUIButtonValidate>(R.id.btn_pay).show()

        updatePayButtonText(payButtonText)
        manageOnClickPayButton(creditsPack.value, creditsPack.price)
    }

    private fun showPaymentInfo() {
        findViewById<TextView>(R.id.tv_info_paiement).show()
        findViewById<ImageView>(R.id.imageView_info).show()
    }

    private fun manageOnClickPayButton(value: Int, price: Int) {
        findViewById<PUIButtonValidate>(R.id.btn_pay).setOnClickListener {
            val loadingDialog: AlertDialog = Toolbox.showLoadingDialog(this)
            val selectedPaymentMode = paymentModesView?.selectedPaymentMode
            // The price goes to the payment mode through formatPriceWithCents. The success
            // callback hands the resulting PaymentParams on to the credits purchase, and the
            // failure callback shows its error dialog.
            selectedPaymentMode?.pay(price.formatPriceWithCents(),
                    {
                        loadingDialog.dismiss()
                        // This dialog is closed before purchaseCredits opens its own loading
                        // dialog.
                        purchaseCredits(value, price, it)
                    },
                    { _, ralbetiaError ->
                        loadingDialog.dismiss()
                        Toolbox.showErrorDialog(this, ralbetiaError, dialogPositiveTitle = getString(R.string.ACTION_OK))
                    })
        }
    }

    private fun purchaseCredits(value: Int, price: Int, paymentParams: PaymentParams) {
        val loadingDialog: AlertDialog = Toolbox.showLoadingDialog(this)
        // The credit balance from the wallet the API returns becomes the stored amount before the
        // success snackbar and deepFinish.
        Ralbetia.api.purchaseCredits(value, price, paymentParams, { wallet, _ ->
            Ralbetia.walletTool.updateCreditWalletAmount(wallet.creditBalance)

            loadingDialog.dismiss()
            Toolbox.showSuccessSnackBar(this, getString(R.string.FLOW_HELPER_SUCCESS_ADD_CREDIT))
            deepFinish()
        }, { error, _ ->
            loadingDialog.dismiss()
            Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
        })
    }

    /**
     * Nothing happens on selection, because the chosen mode is read from paymentModesView only
     * when pay is tapped.
     */
    override fun onSelectedPaymentMode(mode: PaymentMode) {}

    private fun getWalletData() {
        val loadingDialog: AlertDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.walletTool
                .getCustomerWallet(App.appPaymentProvider,
                        {
                            loadingDialog.dismiss()
                            initView(it)
                        },
                        { error, _ ->
                            loadingDialog.dismiss()
                            val dialog = Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
                            // The OK button's listener is replaced so that closing the error also
                            // finishes the activity, since the screen cannot be built without a
                            // wallet.
                            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { this.finish() }
                        })
    }

    private fun updatePayButtonText(text: String) {
        findViewById<PUIButtonValidate>(R.id.btn_pay).text = text
    }

}
