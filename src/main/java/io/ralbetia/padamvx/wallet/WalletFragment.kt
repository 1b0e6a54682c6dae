/*
 * Shows the user's wallet. On each resume it fetches the wallet through the payment provider
 * behind a loading dialog, then fills the credit and credit-card blocks that the current
 * territory's payment features enable. Each block is built by its own view class with this
 * fragment as delegate, and the delegate callbacks navigate to the add-card, manage-card and
 * shop-credits pages. A failed fetch shows an error dialog whose OK button leaves the page.
 */
package io.ralbetia.padamvx.wallet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletDelegate
import io.ralbetia.padamvx.wallet.creditcard.CreditCardWalletView
import io.ralbetia.padamvx.wallet.credits.CreditWalletView
import io.ralbetia.padamvx.wallet.credits.CreditsWalletDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.show

class WalletFragment : NewInstanceFragment(), CreditCardWalletDelegate, CreditsWalletDelegate {

    /**
     * These callbacks are reached from the card and credit blocks. Because onResume fetches again,
     * the wallet is refreshed on return from these pages.
     */
    override fun onAddCreditCardClicked() {
        navigateTo(Nodes.addCBPage)
    }

    override fun onManageCreditCardClicked() {
        navigateTo(Nodes.manageCBPage)
    }

    override fun onBuyCreditsClicked() {
        navigateTo(Nodes.shopCreditsPage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The provider gets the activity here, before onResume passes it to the wallet fetch.
        App.appPaymentProvider.setContext(requireActivity())
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onResume() {
        super.onResume()
        getWalletInfo()
    }

    private fun getWalletInfo() {
        val loadingDialog: AlertDialog = Toolbox.showLoadingDialog(activity!!)
        Ralbetia.walletTool.getCustomerWallet(
            App.appPaymentProvider,
            {
                loadingDialog.dismiss()
                // The page may have been left before the wallet came.
                view ?: return@getCustomerWallet
                initView(it)
            },
            { message, _ ->
                loadingDialog.dismiss()
                // This is skipped when the fragment is no longer attached, since the error dialog
                // needs the activity.
                activity ?: return@getCustomerWallet
                val okBtn = Toolbox.showErrorDialog(
                    activity!!,
                    message,
                    dialogPositiveTitle = getString(R.string.ACTION_OK)
                )?.getButton(DialogInterface.BUTTON_POSITIVE)
                // OK goes back through the activity. When no dialog or button is returned, no
                // listener is set.
                okBtn?.setOnClickListener { activity?.onBackPressed() }
            }
        )
    }

    private fun initView(wallet : PWallet?){
        // A null wallet leaves both blocks as they are laid out.
        wallet?.let { initWalletModeViews(wallet) }
    }

    private fun initWalletModeViews(wallet : PWallet) {
        val paymentsParams = ParametersManager.currentTerritoryParams.paymentFeatures
        // The two flags are read independently, so both, one or neither block may be filled.
        if (paymentsParams.credit.isEnable) initCreditView(wallet.creditBalance)
        if (paymentsParams.creditCard.isEnable) initCreditCardView(wallet.creditcards)
    }

    private fun initCreditCardView(creditCards: List<PCreditCard>){
        requireView().findViewById<ConstraintLayout>(R.id.block_credit_card).show()
        // The instance isn't kept here. It gets the container block and reports clicks to this
        // fragment.
        CreditCardWalletView(
            requireActivity(),
            requireView().findViewById(R.id.block_credit_card),
            creditCards = creditCards,
            listener = this
        )
    }

    private fun initCreditView(balance : Double){
        requireView().findViewById<ConstraintLayout>(R.id.block_credits).show()
        CreditWalletView(
            requireActivity(),
            requireView().findViewById(R.id.block_credits),
            balance = balance,
            delegate = this
        )
    }




}
