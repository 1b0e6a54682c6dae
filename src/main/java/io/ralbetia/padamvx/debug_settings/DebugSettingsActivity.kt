/*
 * Debug screen that lets a tester switch between a free and a paid ride tunnel. On every resume it
 * copies the current territory's payment flag into isPaymentEnable, marks one of the two buttons
 * as selected from it and attaches their click listeners. Tapping the unselected button opens a
 * confirmation; accepting flips the flag, updates both buttons and offers a restart. The choice is
 * written to storage only from the restart dialog's OK.
 */
package io.ralbetia.padamvx.debug_settings

import android.app.AlertDialog
import android.os.Bundle
import androidx.core.content.ContextCompat
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.utils.setBoldText
import kotlinx.android.synthetic.main.activity_debug_settings.*

class DebugSettingsActivity : ActivityNode() {
    override val name = "Activity_DEBUG_SETTINGS"

    // Local copy of the territory payment flag. It is overwritten in every onResume, so a choice
    // confirmed but never saved through the restart dialog is lost when the screen resumes.
    var isPaymentEnable = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
    }

    override fun onResume() {
        super.onResume()
        // Reading the parameters before building the view matters, because manageTunnelTypeSwitch
        // picks the selected button from isPaymentEnable.
        initParam()
        initView()
    }

    /**
     * Init the territory param needed in the view
     */
    private fun initParam() {
        isPaymentEnable = ParametersManager
            .currentTerritoryParams
            .paymentFeatures
            .isEnable
    }

    private fun initView() {
        initTunnelType()
    }

    private fun initTunnelType() {
        initTunnelTypeTitle()
        initTunnelTypeButtonText()
        manageTunnelTypeSwitch()
    }

    private fun initTunnelTypeTitle() {
        tv_payment_feature_title.text = "Type de tunnel"
        tv_payment_feature_title.setBoldText()
        tv_payment_feature_title.setTextColor(ContextCompat.getColor(this, R.color.colorText))
    }

    private fun initTunnelTypeButtonText() {
        initFreeRideButtonText()
        initPaidRideButtonText()
    }

    private fun initFreeRideButtonText() {
        btn_free_tunnel.text = "FREE RIDE"
    }

    private fun initPaidRideButtonText() {
        btn_paid_tunnel.text = "PAY RIDE"
    }

    // The selected state is the only on-screen sign of the mode: with payment enabled, paid is
    // selected and free is not, otherwise the reverse. Listeners are set again on each call,
    // replacing the earlier ones.
    internal fun manageTunnelTypeSwitch() {
        if (isPaymentEnable) {
            btn_free_tunnel.setSelected(false)
            btn_paid_tunnel.setSelected(true)
        } else {
            btn_free_tunnel.setSelected(true)
            btn_paid_tunnel.setSelected(false)
        }
        manageOnClickSelectedTunnelType()
    }

    private fun manageOnClickSelectedTunnelType() {
        manageOnClickFreeRideButton()
        manageOnClickPaidRideButton()
    }

    private fun manageOnClickPaidRideButton() {
        btn_paid_tunnel.setOnClickListener {
            // A tap on the already selected button does nothing, so the confirmation appears only
            // for a real change.
            if (!it.isSelected)
                // On OK the flag becomes true and the buttons are swapped, then
                // manageTunnelTypeSwitch sets the same states again before the restart prompt. The
                // cancel callback is empty, so ANNULER only closes the dialog.
                showDialog(
                    "Activer le type PAY RIDE ?",
                    "Pour faire une réservation, n'oubliez pas d'activer le paiement côté serveur",
                    validateDialog = {
                        isPaymentEnable = true
                        it.setSelected(true)
                        btn_free_tunnel.setSelected(false)
                        manageTunnelTypeSwitch()
                        showRebootDialog()
                    },
                    cancelDialog = {})
        }

    }

    private fun manageOnClickFreeRideButton() {
        btn_free_tunnel.setOnClickListener {
            if (!it.isSelected)
                // Mirror of the paid button's flow, setting the flag to false and selecting the
                // free button.
                showDialog(
                    "Activer le type FREE RIDE",
                    "Pour faire une réservation, n'oubliez pas de désactiver le paiement côté serveur",
                    validateDialog = {
                        isPaymentEnable = false
                        it.setSelected(true)
                        btn_paid_tunnel.setSelected(false)
                        manageTunnelTypeSwitch()
                        showRebootDialog()
                    },
                    cancelDialog = {})
        }
    }

    internal fun showRebootDialog() {

        // Only OK saves the choice and calls startOver; App applies it to the current territory,
        // selected again here since the restart selects one only when the account has just one.
        // Dismissing the dialog otherwise leaves the app running without a restart.
        AlertDialog.Builder(this)
            .setTitle("Redémarrage de l'app")
            .setMessage("Pour appliquer les changements, l'application va redémarrer")
            .setPositiveButton("OK") { _, _ ->
                App.ralbetiaStorage.debugPaymentTunnel = isPaymentEnable
                ParametersManager.setCurrentTerritoryParams(ParametersManager.currentTerritoryParams.territoryKey)
                startOver()
            }
            .show()

    }

    internal fun showDialog(
        title: String,
        message: String,
        validateDialog: () -> Unit,
        cancelDialog: () -> Unit
    ) {
        // Generic confirmation where OK runs validateDialog and ANNULER runs cancelDialog.
        // Dismissing it another way, such as with the back key, runs neither callback.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ ->
                validateDialog()
            }
            .setNegativeButton("ANNULER") { _, _ ->
                cancelDialog()
            }
            .show()
    }
}
