/*
 * Shows the bank-card payment mode, which either pays with a card saved in the wallet or with a
 * new card typed into a form. setupView must run first: it inflates the layout and picks between
 * the saved-card selector and the new-card form, depending on the wallet's cards. Whether
 * newCreditCardFormView has been created decides which path pay takes. CreditCardAdapter calls
 * back into onCreditCardSelected when the user picks a saved card.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.padamvx.wallet.creditcard.add.CreditCardFormView
import io.ralbetia.utils.disable
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * Lines that use view or creditCardAdapter need setupView to have run first, since both are
 * lateinit.
 */
class CreditCardPaymentMode(private val context: Context, private val wallet: PWallet?, private val provider: PaymentProvider) : PaymentMode, CreditCardDelegate {

    override var name: String = context.getString(R.string.LABEL_BANK_CARD)

    override var icon: Drawable = context.getDrawable(R.drawable.ic_cb)!!

    override lateinit var view: View

    private var newCreditCardFormView: CreditCardFormView? = null

    private lateinit var creditCardAdapter: CreditCardAdapter

    /**
     * With a form present, the provider is called only if checkFields accepts the fields;
     * otherwise failure gets the reason.
     */
    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (reason: String, message: String) -> Unit) {
        newCreditCardFormView?.formManager?.checkFields({ cardNumber, expirationMonth, expirationYear, securityCode ->
            val paymentCard = PaymentCard(cardNumber, expirationMonth + expirationYear, securityCode)
            val saveCard = view.findViewById<AppCompatCheckBox>(R.id.check_save_card).isChecked
            provider.pay(amount, paymentCard, saveCard, success, failure)
        }, failure)
        // The saved-card path runs only while no form exists, and it pays with the id of the card
        // chosen in the adapter.
        newCreditCardFormView ?: provider.pay(amount, creditCardAdapter.selectedCreditCard.id, success, failure)
    }

    /**
     * Collapsing group 0 closes the list after a pick, so the newly selected card is what stays on
     * show.
     */
    override fun onCreditCardSelected(card: PCreditCard) {
        creditCardAdapter.selectedCreditCard = card
        creditCardAdapter.notifyDataSetChanged()
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).collapseGroup(0)
    }

    override fun setupView(parent: ViewGroup) {
        // The view is inflated without attaching it, then swapped in for whatever parent held
        // before.
        view = LayoutInflater.from(context).inflate(R.layout.view_payment_mode_credit_card, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        // With a null wallet neither block is set up.
        wallet?.run {
            if (creditcards.isEmpty()) {
                initNewCreditCardForm()
            } else {
                initCreditCardSelection(creditcards)
            }
        }
    }

    private fun initCreditCardSelection(creditCards: List<PCreditCard>) {
        showCreditCardSelection()
        // At least one card must have isDefault set; the first of them becomes the default card,
        // otherwise indexing [0] throws.
        val cardDefault = creditCards.filter {
            it.isDefault
        }[0]
        // The other cards are chosen by lastFour, so any card whose last four digits match the
        // default is left out too, e.g. default 1234 with others 5678 and 1234 gives only 5678.
        val cardOthers = creditCards.filter {
            it.lastFour != cardDefault.lastFour
        }

        creditCardAdapter = CreditCardAdapter(context, cardDefault, cardOthers, this)

        val selectorView = view.findViewById<ExpandableListView>(R.id.selector_credit_card)

        selectorView.setAdapter(creditCardAdapter)

        when (creditCards.size) {
            0 -> {
                initNewCreditCardForm()
            }
            // A single card can't be expanded, so the selector is disabled and loses its arrow,
            // and only the add-card button offers a change.
            1 -> {
                showCreditCardSelection()
                initUseNewCardButton()
                manageUseNewCardButton()
                view.findViewById<ExpandableListView>(R.id.selector_credit_card).let {
                    it.disable()
                }
                view.findViewById<ExpandableListView>(R.id.selector_credit_card)
                        .setGroupIndicator(null)
            }
            // With two cards or more, the user can only switch between saved cards here.
            else -> {
                showCreditCardSelection()
                view.findViewById<PUIButtonSecondary>(R.id.btn_use_another_card).remove()
            }
        }
    }

    private fun initNewCreditCardForm() {
        showNewCreditCardForm()
        // Once this is set it is never cleared, so pay uses the new-card form from then on.
        newCreditCardFormView = CreditCardFormView(context, view.findViewById(R.id.block_new_credit_card))
        view.findViewById<AppCompatCheckBox>(R.id.check_save_card).run {
            text = this@CreditCardPaymentMode.context.getString(R.string.ACTION_SAVE_CARD)
        }
    }

    private fun initUseNewCardButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_use_another_card).run {
            text = this@CreditCardPaymentMode.context.getString(R.string.ACTION_ADD_CREDIT_CARD)
        }
        manageUseNewCardButton()
    }

    private fun manageUseNewCardButton() {
        // Tapping the button swaps the selector for the new-card form.
        view.findViewById<PUIButtonSecondary>(R.id.btn_use_another_card).setOnClickListener {
            initNewCreditCardForm()
        }
    }

    /**
     * This and showCreditCardSelection toggle the same four views in opposite ways.
     */
    private fun showNewCreditCardForm() {
        view.findViewById<LinearLayout>(R.id.block_new_credit_card).show()
        view.findViewById<ConstraintLayout>(R.id.block_save_card).show()
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).hide()
        view.findViewById<PUIButtonSecondary>(R.id.btn_use_another_card).hide()
    }

    private fun showCreditCardSelection() {
        view.findViewById<ExpandableListView>(R.id.selector_credit_card).show()
        view.findViewById<PUIButtonSecondary>(R.id.btn_use_another_card).show()
        view.findViewById<LinearLayout>(R.id.block_new_credit_card).hide()
        view.findViewById<ConstraintLayout>(R.id.block_save_card).hide()
    }


}
