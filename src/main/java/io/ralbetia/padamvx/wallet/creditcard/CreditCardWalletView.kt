/*
 * Builds the wallet's bank-card block inside a given container and reports the manage and add
 * clicks to a CreditCardWalletDelegate. Construction does all the work: it inflates the layout,
 * swaps it in as the container's only child, then sets up the title, manage button, separators,
 * card list and add block from the card list. What is visible depends on the card count: 0 cards
 * hides the manage button and header separator, 1 card shows everything, and 2 or more drop the
 * add block.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.view_credit_card_wallet.view.*

class CreditCardWalletView(
    private val context : Context,
    parent: ViewGroup,
    creditCards: List<PCreditCard>,
    private val listener: CreditCardWalletDelegate
) {

    // Inflated with attachToRoot false so init can clear parent first and then attach it itself.
    private val view: View = LayoutInflater.from(context)
            .inflate(R.layout.view_credit_card_wallet, parent, false)

    init {
        // Clearing first makes the new wallet view the container's only child, even when the
        // container is reused.
        parent.removeAllViews()
        parent.addView(view)
        initView(creditCards)
    }

    // INIT

    private fun initView(creditCards : List<PCreditCard>) {
        // Order matters: initAddCBButton runs after initSeparateLines and overrides
        // separator_action, re-showing it for 0 cards and removing it for 2 or more.
        this.initBlockTitle()
        this.initManageCbButton(creditCards)
        this.initSeparateLines(creditCards)
        this.initBlockCreditCardContent(creditCards)
        this.initAddCBButton(creditCards)
    }

    private fun initBlockTitle() {
        view.tv_credit_card_title.text = context.getString(R.string.LABEL_BANK_CARD)
        view.tv_credit_card_title.setUpperBoldText()

    }

    private fun initManageCbButton(creditCards : List<PCreditCard>) {
        // The click listener is only attached when the button is shown, that is when there is at
        // least one card.
        if (creditCards.isNotEmpty()) {
            view.btn_manage_cb.show()
            view.btn_manage_cb.text = context.getString(R.string.ACTION_MANAGE)
            manageManageCBButton()
        } else {
            view.btn_manage_cb.hide()
        }
    }

    private fun initSeparateLines(creditCards : List<PCreditCard>) {
        // With an empty list both separators are hidden here, but separator_action is shown again
        // later by initAddCBButton because 0 is below 2.
        if (creditCards.isNotEmpty()) {
            view.separator_header.show()
            view.separator_action.show()
        } else {
            view.separator_header.hide()
            view.separator_action.hide()
        }
    }

    private fun manageManageCBButton() {
        view.btn_manage_cb.setOnClickListener {
            listener.onManageCreditCardClicked()
        }
    }

    //creditcards block
    private fun initBlockCreditCardContent(creditCards : List<PCreditCard>) {
        this.populateCreditCards(creditCards)
    }

    private fun populateCreditCards(creditCards : List<PCreditCard>) {
        // A fresh vertical, non-reversed layout manager and adapter are set on each call, so the
        // list shows exactly the cards passed in.
        view.recycler_payment_cards.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.recycler_payment_cards.adapter =
            CreditCardWalletAdapter(context, creditCards)
    }

    // With 0 or 1 card the add block stays, its button is labeled and its click is wired; with 2
    // the block and separator_action are removed even though initSeparateLines showed the
    // separator.
    private fun initAddCBButton(creditCards : List<PCreditCard>) {
        // From two cards on, the add block and its separator are removed.
        if (creditCards.size >= 2) {
            view.block_credit_card_actions.remove()
            view.separator_action.remove()
        } else {
            view.separator_action.show()
            view.block_credit_card_actions.show()
            view.btn_add_cb.text = context.getString(R.string.ACTION_ADD_CREDIT_CARD)
            manageAddCBButton()
        }
    }

    private fun manageAddCBButton() {
        // The add button only forwards the click; adding a card is left to the delegate.
        view.btn_add_cb.setOnClickListener {
            listener.onAddCreditCardClicked()
        }
    }
}
