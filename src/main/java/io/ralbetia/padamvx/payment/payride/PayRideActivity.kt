/*
 * Runs the payment step for a booking. On each resume it reads the booking id and propositions
 * from the navigation data and loads the customer's wallet, then builds the invoice, promo-code
 * and payment-mode blocks. As delegate of those blocks, the activity receives mode selections,
 * promo-code checks and removals, and updates the shared state `reducedPrice` and `isFreeMode`.
 * The pay button's click handler reads that state only when tapped. A confirmed booking leaves the
 * screen for the ride page with the booking's JSON.
 */
package io.ralbetia.padamvx.payment.payride

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.payment.payride.invoice.views.BookingsInvoiceView
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceView
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentModeViewDelegate
import io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views.OnBoardPaymentMode
import io.ralbetia.padamvx.payment.payride.paymentmodes.views.PaymentModesView
import io.ralbetia.padamvx.payment.payride.promocode.PromoCodeViewDelegate
import io.ralbetia.padamvx.payment.payride.promocode.views.PromoCodeView
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.formatPriceWithCents
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class PayRideActivity : ActivityNode(), PromoCodeViewDelegate, PaymentModeViewDelegate, CreditsWalletDelegate {
    override val name: String = "Activity_PAYRIDE"
    /**
     * Null until the first wallet load, and replaced on every later one; the keyboard listener and
     * the pay handler read whichever instance is current.
     */
    private var paymentModesView: PaymentModesView? = null
    private lateinit var invoiceView: InvoiceView
    private var promoCodeView: PromoCodeView? = null
    /**
     * Stays -1 until `getPropositionsData` reads it from the navigation data.
     */
    private var bookingId: Int = -1
    private lateinit var bookingInvoiceView: BookingsInvoiceView
    /**
     * Set only by `applyPromoCode` when the reduced price is exactly zero, and cleared by
     * `deletePromoCode`; while true, a tap on the pay button skips the payment mode entirely.
     */
    private var isFreeMode: Boolean = false
    // The price the applied promo code leaves to pay; null while no code is applied.
    private var reducedPrice: Float? = null
    /**
     * Re-read from the current territory parameters on every resume; the promo-code view is only
     * created while it is true.
     */
    private var isPromoCodeEnabled: Boolean = false
    /**
     * Must be assigned by `getPropositionsData` before `initValidationButton` or the pay handler
     * run, since reading an unassigned lateinit property throws; only its first element is used
     * for payment.
     */
    lateinit var propositions: List<PProposition>
    /**
     * The last mode recorded by `showOrHideInvoiceInfo`, kept to spot a second tap on the same
     * mode; it is distinct from `paymentModesView.selectedPaymentMode`.
     */
    private var selectedPaymentMode: PaymentMode? = null

    override fun checkPromoCode(bookingId: Int, propositions: List<PProposition>, promoCode: String) {
        val loadingDialog = Toolbox.showLoadingDialog(this)
        Toolbox.hideSoftKeyboard(this)

        // Only the first proposition's id is sent, so an empty list makes `first()` throw; on
        // success the server's remaining price goes to `applyPromoCode`.
        Ralbetia.api.checkPromoCode(promoCode, bookingId, propositions.first().id, { price: Float, _ ->
            loadingDialog.dismiss()
            applyPromoCode(propositions, price, promoCode)
        }, { error, _ ->
            loadingDialog.dismiss()
            // A refused code is not sent with the booking.
            promoCodeView?.resetPromoCode()
            // The confirm button has no listener, so it only closes the dialog.
            AlertDialog.Builder(this).run {
                setMessage(error)
                setPositiveButton(getString(R.string.ACTION_CONFIRM), null)
                show()
            }
        })
    }

    override fun deletePromoCode(totalPrice: Float) {
        isFreeMode = false
        reducedPrice = null
        // The removed code is not sent any more, and the pay button goes back to paying.
        promoCodeView?.resetPromoCode()
        promoCodeView?.show()
        // Rebuilding the button for the current mode puts back the pay label with the full price,
        // replacing the book label left by free mode; with no selected mode the button is left as
        // it was.
        paymentModesView?.selectedPaymentMode?.let { initValidationButton(it) }
        bookingInvoiceView.hidePromoCode(totalPrice)
    }

    override fun onSelectedPaymentMode(mode: PaymentMode) {
        paymentModesView?.paymentModes?.let {
            // The invoice details fold only when there is another mode to choose.
            if (it.hasMultipleItems()) showOrHideInvoiceInfo(mode)
        }
        initValidationButton(mode)
    }

    override fun onBuyCreditsClicked() {
        // Opens the credits shop; coming back triggers `onResume`, which reloads the wallet and
        // rebuilds the payment modes.
        navigateTo(Nodes.shopCreditsPage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay)
        // Set once: a listener added on each resume would stack up.
        manageKeyBoard()
        // The payment provider is given this activity as its context, and `onActivityResult`
        // forwards results to it.
        App.appPaymentProvider.setContext(this)
    }

    override fun onResume() {
        super.onResume()

        initParam()
        // Runs on every resume, so the territory setting, navigation data and wallet are all
        // fetched again each time the screen returns to the front.
        getPropositionsData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and data are forwarded; the result code is not passed to the
        // provider.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    private fun initValidationButton(mode: PaymentMode) {
        // On-board payment gets a plain confirm label, and every other mode gets a pay label with
        // the price; both share the same click handler.
        when (mode) {
            is OnBoardPaymentMode -> {
                initConfirmButton(bookingId, propositions.first())
            }
            else -> {
                initPayButton(bookingId, propositions.first())
            }
        }
    }

    private fun initParam() {
        val territoryParams = ParametersManager.currentTerritoryParams
        isPromoCodeEnabled = territoryParams.paymentFeatures.promoCode.isEnable
    }

    private fun getPropositionsData() {
        val data = getData()
        // Without navigation data nothing is loaded and no block is built.
        if (data != null) {
            // Unchecked casts: data of another type fails here or later on use.
            propositions = data[EXTRA_PROPOSITIONS_LIST] as List<PProposition>
            bookingId = data[EXTRA_BOOKING_ID] as Int

            // Inside `run`, the bare `dismiss()` calls close this loading dialog.
            Toolbox.showLoadingDialog(this).run {
                Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, { wallet: PWallet ->
                    dismiss()
                    initView(propositions, bookingId, wallet)
                }, { error, _ ->
                    dismiss()
                    // If the wallet cannot be loaded, the OK button of the error dialog closes the
                    // activity; if no dialog is returned, no listener is set.
                    Toolbox.showErrorDialog(this@PayRideActivity, error, dialogPositiveTitle = getString(R.string.ACTION_OK))?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { finish() }
                })
            }
        }
    }

    private fun initView(propositions: List<PProposition>, bookingId: Int, wallet: PWallet) {
        findViewById<ConstraintLayout>(R.id.block_payment_mode_selection).show()
        initBlockBookingInvoice(propositions)
        initBlockPromoCode(propositions, bookingId)
        initBlockPaymentMode(wallet)
        initPaymentInfo()
        // The pay button starts removed, and the layout listener in `manageKeyBoard` shows it once
        // a mode is selected and the keyboard is closed.
        findViewById<PUIButtonValidate>(R.id.btn_pay).remove()
    }

    private fun initBlockBookingInvoice(propositions: List<PProposition>) {
        val proposition = propositions.first()
        // Rebuilt on each resume from the first proposition's price, unlike the bookings invoice,
        // which is built once.
        invoiceView = proposition.price.let { totalPrice ->
            InvoiceView(this, findViewById(R.id.block_invoice), totalPrice)
        }
        invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).also {
            // Fills the invoice's information block with a thumbnail of the proposition titled
            // with its booking date.
            BookingThumbnailView(this, it, proposition).setRideAtBookingDateTitle()
        }
    }

    /**
     * Built once: a promo code applied before a resume stays applied.
     */
    private fun initBlockPromoCode(propositions: List<PProposition>, bookingId: Int) {
        if (!::bookingInvoiceView.isInitialized)
            bookingInvoiceView = BookingsInvoiceView(this, this, findViewById(R.id.block_bookings_invoice), propositions)
        if (isPromoCodeEnabled && promoCodeView == null)
            promoCodeView = PromoCodeView(this, this, findViewById(R.id.block_promo_code_input), bookingId, propositions)
    }

    private fun initBlockPaymentMode(wallet: PWallet) {
        // The previous view's selected mode name is passed on, so the rebuilt view can preselect
        // the same mode after a resume.
        val selectedPaymentModeName = paymentModesView?.selectedPaymentMode?.name
        paymentModesView = PaymentModesView(this, findViewById(R.id.block_choose_payment_mode), wallet, App.appPaymentProvider, this, this, selectedPaymentMode = selectedPaymentModeName)
    }

    private fun initPaymentInfo() {
        showPaymentInfo()
        findViewById<ImageView>(R.id.imageView_info).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_information))
        findViewById<TextView>(R.id.tv_info_paiement).also {
            it.text = getString(R.string.LABEL_INFO_PAYMENT_SOLUTION_RALBETIA)
        }
    }

    private fun initPayButton(bookingId: Int, proposition: PProposition) {
        // The label shows the proposition's own price formatted with the euro sign, e.g. 12.5
        // becomes a pay label followed by that formatted amount.
        val price = Toolbox.formatPrice(proposition.price.toString(), "€")
        val text = getString(R.string.ACTION_PAY) + " " + price
        updatePayButtonText(text)
        manageOnClickPayButton(bookingId, proposition)
    }

    private fun initConfirmButton(bookingId: Int, proposition: PProposition) {
        updatePayButtonText(getString(R.string.ACTION_CONFIRM))
        manageOnClickPayButton(bookingId, proposition)
    }

    private fun updatePayButtonText(text: String) {
        findViewById<PUIButtonValidate>(R.id.btn_pay).text = text
    }

    private fun manageOnClickPayButton(bookingId: Int, proposition: PProposition) {
        // Setting the listener again replaces the previous one, so each mode change leaves exactly
        // one handler.
        findViewById<PUIButtonValidate>(R.id.btn_pay).setOnClickListener {
            val loadingDialog = Toolbox.showLoadingDialog(this)
            val propositionId = proposition.id
            val promoCode = promoCodeView?.promoCode
            val paymentMode = paymentModesView?.selectedPaymentMode
            // The promo price wins over the full price: with a price of 12.5 and a code leaving
            // 8.0, the mode is asked for 8.0.
            val price = reducedPrice?.toDouble() ?: proposition.price
            if (isFreeMode) {
                // A free booking is validated directly, without asking any payment mode.
                validateBookingFree(loadingDialog, bookingId, proposition, promoCode)
            } else {
                // The mode collects payment for the price formatted with cents, then the booking
                // is validated with the returned params; a payment failure shows its title and
                // message, a validation failure only its message.
                paymentMode?.pay(price.formatPriceWithCents(), { paymentParams: PaymentParams ->
                    Ralbetia.api.validateBooking(bookingId, propositionId, paymentParams, promoCode, { booking: PBooking, _ ->
                        loadingDialog.dismiss()
                        exitPaymentTunnel(booking)
                    }, { error: String, _ ->
                        loadingDialog.dismiss()

                        showErrorPaymentOnBooking(error = error)
                    })
                }, { title: String?, error: String ->
                    loadingDialog.dismiss()
                    showErrorPaymentOnBooking(title, error)
                })
            }
        }
    }

    private fun validateBookingFree(loadingDialog: AlertDialog, bookingId: Int, proposition: PProposition, promoCode: String?) {
        val propositionId = proposition.id
        // Validated with the fixed free payment params, passing the promo code that made it free.
        Ralbetia.api.validateBooking(bookingId, propositionId, SimplePaymentParams.free, promoCode, { booking: PBooking, _ ->
            loadingDialog.dismiss()
            exitPaymentTunnel(booking)
        }, { error: String, _ ->
            loadingDialog.dismiss()
            showErrorPaymentOnBooking(error = error)
        })
    }

    private fun exitPaymentTunnel(booking: PBooking) {
        // Opens the ride page with the booking's JSON text and a save-ride flag.
        jumpTo(DeepNodes.myRide, HashMap<String, Any>().also {
            it.put(EXTRA_BOOKING, booking.json.toString())
            it.put(EXTRA_SAVE_RIDE, true)
        })
    }

    /**
     * An optional title is added only when the payment mode supplied one; the confirm button just
     * closes the dialog.
     */
    private fun showErrorPaymentOnBooking(title: String? = null, error: String) {
        AlertDialog.Builder(this).run {
            setMessage(error)
            setPositiveButton(getString(R.string.ACTION_CONFIRM), null)
            title?.let {
                setTitle(it)
            }
            show()
        }
    }

    private fun applyPromoCode(propositions: List<PProposition>, reducedPrice: Float, promoCode: String) {
        // Only an exact zero price switches to free mode. Any positive reduced price still goes
        // through the selected payment mode, which is asked for that price.
        if (reducedPrice == 0.0f) {
            isFreeMode = true
            showFreeBookingView()
        }
        // Stored for the pay handler, which reads it at click time.
        this.reducedPrice = reducedPrice

        promoCodeView?.clearInput()
        promoCodeView?.hide()
        // The invoice shows the sum of every proposition's price next to the reduced price and the
        // code.
        bookingInvoiceView.showPromoCodeApplied(getTotalBookingPrice(propositions), reducedPrice, promoCode)
    }

    private fun showFreeBookingView() {
        // Only the label changes; the existing click handler already checks `isFreeMode`.
        updatePayButtonText(getString(R.string.ACTION_BOOK))
    }

    private fun manageKeyBoard() {
        // Hide the pay button and payment info while the soft keyboard is open
        findViewById<ConstraintLayout>(R.id.rootView).viewTreeObserver.addOnGlobalLayoutListener {
            // Checked on every global layout pass of the root view, so opening or closing the
            // keyboard is picked up without a separate callback.
            if (Toolbox.isKeyboardOpen(findViewById<ConstraintLayout>(R.id.rootView))) {
                findViewById<PUIButtonValidate>(R.id.btn_pay).remove()
                hidePaymentInfo()
            } else {
                // The button only comes back once a mode is selected, matching its removal in
                // `initView`.
                if (paymentModesView?.selectedPaymentMode != null) {
                    findViewById<PUIButtonValidate>(R.id.btn_pay).show()
                }
                showPaymentInfo()
            }
        }
    }

    private fun showPaymentInfo() {
        findViewById<TextView>(R.id.tv_info_paiement).show()
        findViewById<ImageView>(R.id.imageView_info).show()
    }

    private fun hidePaymentInfo() {
        findViewById<ImageView>(R.id.imageView_info).remove()
        findViewById<TextView>(R.id.tv_info_paiement).remove()
    }

    private fun showInvoiceInfo() {
        invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).show()
        invoiceView.view.findViewById<AppCompatImageView>(R.id.separator).show()
    }

    private fun hideInvoiceInfo() {
        invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).remove()
        invoiceView.view.findViewById<AppCompatImageView>(R.id.separator).remove()
    }

    private fun showOrHideInvoiceInfo(mode: PaymentMode) {
        // Selecting the same payment mode again reveals the hidden invoice details
        if (selectedPaymentMode?.name == mode.name && invoiceView.view.findViewById<LinearLayout>(R.id.block_invoice_informations).visibility == View.GONE) {
            showInvoiceInfo()
            // The pay button is hidden while the invoice details are shown.
            findViewById<PUIButtonValidate>(R.id.btn_pay).hide()
        } else {
            selectedPaymentMode = mode
            hideInvoiceInfo()
        }
    }

    companion object {
        /**
         * The keys of the extras read in getPropositionsData and of those passed to the ride
         * page.
         */
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_PROPOSITIONS_LIST = "extra-propositions-list"
        private const val EXTRA_BOOKING_ID = "extra-booking-id"
        private const val EXTRA_SAVE_RIDE = "extra-save-ride"

        /**
         * Adds each proposition's price as a Float, so an empty list gives 0; e.g. prices 12.5 and
         * 7.5 give 20.0.
         */
        fun getTotalBookingPrice(propositions: List<PProposition>): Float {
            var price = 0f
            propositions.forEach { proposition ->
                price += proposition.price.toFloat()
            }

            return price
        }
    }
}
