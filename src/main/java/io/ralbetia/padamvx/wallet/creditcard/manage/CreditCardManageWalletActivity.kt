/*
 * Shows the customer's saved cards in a list and lets the user make one the default or delete one.
 * onCreate points the shared payment provider at this activity and loads the wallet, and the list
 * is built from that result. Setting a default and deleting both show a loader and call the
 * provider. On success they reload the wallet, so the list is rebuilt from fresh data. A wallet
 * with no cards closes the activity.
 */
package io.ralbetia.padamvx.wallet.creditcard.manage

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.utils.Toolbox

class CreditCardManageWalletActivity : ActivityNode(), CreditCardWalletDelegate {

    override val name = "Activity_MANAGE_CB"


    /**
     * Only defers to the inherited implementation and adds nothing.
     */
    override fun onAddCreditCardClicked() {
        super.onAddCreditCardClicked()
    }

    override fun onManageCreditCardClicked() {
        super.onManageCreditCardClicked()

    }

    override fun onCreditCardSetToDefault(card: PCreditCard) {
        super.onCreditCardSetToDefault(card)
        // The loader is dismissed on both outcomes before any snackbar or dialog appears.
        val loaderDialog = Toolbox.showLoadingDialog(this)
        App.appPaymentProvider.setDefaultCard(card.id, { message ->
            loaderDialog.dismiss()
            message?.let {
                Toolbox.showSuccessSnackBar(this, it)
            }
            // Reloads so the list shows the new default. If the reload returns no cards, the
            // activity finishes.
            getWalletInfo()
        }) { _, error ->
            loaderDialog.dismiss()
            // The message is the failure's second argument, as in deleteCard.
            error?.let {
                Toolbox.showErrorDialog(this, error, null, null, null, getString(R.string.ACTION_OK), null, null)
            }
        }
    }

    /**
     * Nothing is deleted here. The card is removed only if the user confirms through the dialog's
     * action callback.
     */
    override fun onDeleteCreditCardClicked(card: PCreditCard) {
        super.onDeleteCreditCardClicked(card)
        Toolbox.showSimpleCustomDialog(this, getString(R.string.TEXT_DELETE_CARD), getString(R.string.ACTION_DELETE), getString(R.string.ACTION_CANCEL),
                {
                    manageCardDeletion(card)

                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_manage_card)
        // Registers this activity with the provider before any provider call below or in
        // onActivityResult.
        App.appPaymentProvider.setContext(this)
        getWalletInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and data reach the provider, and resultCode is not passed on.
        App.appPaymentProvider.onActivityResult(requestCode, data)
    }

    private fun getWalletInfo() {
        val loaderDialog = Toolbox.showLoadingDialog(this)

        Ralbetia.walletTool.getCustomerWallet(
                App.appPaymentProvider,
                { wallet: PWallet ->
                    loaderDialog.dismiss()
                    // An empty card list leaves nothing to manage, so the screen closes. This also
                    // covers deleting the last card.
                    if (wallet.creditcards.isEmpty()) {
                        finish()
                    } else {
                        initView(wallet)
                    }
                },
                { error: String, _: Int ->
                    loaderDialog.dismiss()
                    val dialog = Toolbox.showErrorDialog(this, error, null, null, null, getString(R.string.ACTION_OK), null, null)
                    dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                        // Tapping OK leaves the screen as a back press would, since there is no
                        // wallet to show.
                        this@CreditCardManageWalletActivity.onBackPressed()
                    }
                    // The expression above is a nullable safe call. This explicit Unit gives the
                    // lambda the Unit result the callback expects.
                    Unit
                }
        )
    }

    /**
     * A null wallet leaves any list already shown untouched.
     */
    private fun initView(wallet: PWallet?) {
        wallet?.let {
            initCreditCardRecycler(wallet.creditcards)
        }
    }

    /**
     * Each call installs a new layout manager and adapter, replacing the list shown before. The
     * activity is passed as both the adapter's first and third arguments.
     */
    private fun initCreditCardRecycler(creditCards: List<PCreditCard>) {
        findViewById<RecyclerView>(R.id.recycler_payment_cards).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_payment_cards).adapter = CreditCardManageWalletAdapter(this, creditCards, this)

    }

    private fun manageCardDeletion(card: PCreditCard) {
        val loaderDialog = Toolbox.showLoadingDialog(this)
        App.appPaymentProvider.deleteCard(card.id, { message ->
            loaderDialog.dismiss()
            message?.let {
                Toolbox.showSuccessSnackBar(this, it)
            }
            // Reloads after a deletion. When the last card was removed, the reload finishes the
            // activity.
            getWalletInfo()
        }) { _, error ->
            loaderDialog.dismiss()
            Toolbox.showErrorDialog(this, error, null, null, null, getString(R.string.ACTION_OK), null, null)
        }
    }
}
