/*
 * Loads credit packs from the API, shows them in a two-column grid, lets the user pick one and
 * sends the picked pack on to the payment node. onCreate only starts the fetch. The success
 * callback fills creditsPacks and then builds the title and grid, so the adapter exists only after
 * a successful load. Picks come back through onCreditsPackSelected, which clears the other packs,
 * refreshes the grid and shows the confirm button that navigates.
 */
package io.ralbetia.padamvx.wallet.credits.buy

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.Ralbetia
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewTitle
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateWorkflowTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollGridLayoutManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.show

class CreditsShopActivity : ActivityNode(), CreditsShopDelegate{
    companion object {
        private const val EXTRA_CREDITS_PACK = "extra-credits-pack"
    }
    override val name: String = "Activity_SHOP_CREDITS"
    /**
     * Filled only by the success callback, before the adapter is built from it.
     */
    private var creditsPacks = ArrayList<CreditsPack>()
    /**
     * Stays null until a pack is picked. The confirm button reads it with !!, and it is shown only
     * after a pick, in initConfirmButton.
     */
    private var creditsPackSelected : CreditsPack? = null
    lateinit var creditsShopAdapter: CreditsShopAdapter

    //region LIFE CYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_credits)
        // View setup waits for this call, so only the bare layout is visible until the API
        // answers.
        getCreditMatrixFromCall()

    }

    //endregion

    //region INIT VIEWS

    private fun initView() {
        initTitle()
        initCreditsPackRecycler()
    }

    private fun initTitle() {
        findViewById<PUITextviewTitle>(R.id.tv_choose_credits_pack).text = getString(R.string.LABEL_CHOOSE_CREDITS)
    }
    private fun initCreditsPackRecycler() {
        creditsShopAdapter = CreditsShopAdapter(this, creditsPacks, this)
        findViewById<RecyclerView>(R.id.recycler_credits_pack).layoutManager =
            NoScrollGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_credits_pack).adapter = creditsShopAdapter
    }

    private fun initConfirmButton() {
        findViewById<PUIButtonValidate>(R.id.btn_confirm).show()
        findViewById<PUIButtonValidate>(R.id.btn_confirm).text = getString(R.string.ACTION_CONFIRM)
        manageConfirmButton()
    }

    //endregion

    //region SETUP

    private fun manageConfirmButton() {
        findViewById<PUIButtonValidate>(R.id.btn_confirm).setOnClickListener {
            // The pack travels under EXTRA_CREDITS_PACK so the pay page can read it.
            navigateWorkflowTo(Nodes.shopCreditsPayPage, hashMapOf<String, Any>(Pair(EXTRA_CREDITS_PACK, creditsPackSelected!!)))
        }
    }

    //endregion

    //region ACTIONS - SERVICES
    private fun getCreditMatrixFromCall() {
        val loadingDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.getCreditPurchaseConditions(
            { creditsFromCall, _ ->
                loadingDialog.dismiss()
                // Each API entry is wrapped in a CreditsPack. An empty answer gives an empty grid
                // and never reveals the confirm button.
                for (creditPack in creditsFromCall) {
                    creditsPacks.add(CreditsPack(creditPack))
                }
                initView()
            },
            { error, _ ->
                loadingDialog.dismiss()
                // On failure initView never runs, so creditsShopAdapter is never assigned.
                Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
            }
        )

    }

    //endregion

    //region INTERFACE DELEGATE
    override fun onCreditsPackSelected(creditsPackSelected: CreditsPack) {
        this.creditsPackSelected = creditsPackSelected
        for (creditsPackElement in creditsPacks) {
            // Equality, not identity, decides which packs get cleared. The chosen pack's own flag
            // is not touched here.
            if (creditsPackSelected != creditsPackElement) {
                creditsPackElement.selected = false
            }
        }
        creditsShopAdapter.notifyDataSetChanged()
        // This runs on every pick and sets the click listener again. The listener reads
        // creditsPackSelected only when clicked, so it always sends the latest pick.
        initConfirmButton()
    }
    //endregion
}
