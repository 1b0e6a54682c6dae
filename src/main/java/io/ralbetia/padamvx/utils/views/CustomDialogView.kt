/*
 * Builds and shows an `AlertDialog` from a `PPopup` as soon as the object is constructed, then
 * fills its title, message and buttons. The dialog's appearance is tracked with the parent screen
 * name as its source, and every button click is tracked before the dialog is dismissed. The
 * positive button opens the popup's URL in a browser and is removed when there is no URL. The
 * negative button only closes the dialog.
 */
package io.ralbetia.padamvx.utils.views

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonLarge
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag

class CustomDialogView(private val context: Context, popup: PPopup, private val parentScreenName: String) {
    private var VIEW_NAME = PVXAnalyticsManager.View.CUSTOM_POPUP.rawValue()
    /**
     * Calling `show()` here installs the layout, so the later `findViewById` lookups on the dialog
     * can find its views.
     */
    private var mCustomDialog: AlertDialog = AlertDialog.Builder(context)
        .setView(R.layout.view_custom_dialog)
        .show()

    init {
        initView(popup)
    }

    private fun initView(popup: PPopup) {
        Ralbetia.analyticsManager?.track(
            VIEW_NAME,
            PAnalyticsManager.EventType.APPEAR,
            hashMapOf(PAnalyticsManager.DataType.FROM.content to parentScreenName)
        )
        initDialog(popup)
    }

    private fun initDialog(popup: PPopup) {
        removeDefaultDialogBackground()
        initDialogTitle(popup.title)
        initDialogMessage(popup.message)
        initDialogNegativeButton(popup.cancelButtonTitle)
        initDialogPositiveButton(popup.urlButtonTitle, popup.urlButtonLink)
    }

    private fun removeDefaultDialogBackground() {
        // A colour of 0 is fully transparent, so the window's default background no longer shows
        // around the custom layout.
        mCustomDialog.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    private fun initDialogTitle(popupTitle: String?) {
        mCustomDialog.findViewById<TextView>(R.id.tv_custom_dialog_title).run {
            setBoldText()
            textSize = 18f
            // Inside `run` a bare `context` would resolve to the TextView's own context, so the
            // label picks the class's context instead.
            setTextColor(ContextCompat.getColor(this@CustomDialogView.context, R.color.colorPrimary))
            text = popupTitle
        }
    }

    private fun initDialogMessage(popupMessage: String?) {
        mCustomDialog.findViewById<TextView>(R.id.tv_custom_dialog_message).run {
            text = popupMessage
        }
    }

    private fun initDialogNegativeButton(cancelButtonTitle: String?) {
        mCustomDialog.findViewById<PUIButtonLarge>(R.id.btn_negative).run {
            text = cancelButtonTitle
            manageOnClickNegativeButton(this)
        }
    }

    private fun manageOnClickNegativeButton(negativeButton: Button) {
        negativeButton.setOnClickListener {
            // The clicked view's string tag is used as the click label sent to analytics.
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            mCustomDialog.dismiss()
        }
    }

    private fun initDialogPositiveButton(positiveButtonTitle: String?, positiveButtonUrlAction: String?) {
        mCustomDialog.findViewById<PUIButtonLarge>(R.id.btn_positive).run {
            // The title is applied only when a URL exists; a URL with a null title leaves the
            // button's text null.
            if (positiveButtonUrlAction != null) {
                text = positiveButtonTitle
                setTextColor(ContextCompat.getColor(this@CustomDialogView.context, R.color.colorText))
                manageOnClickPositiveButton(this, positiveButtonUrlAction)
            } else {
                remove()
            }
        }
    }

    private fun manageOnClickPositiveButton(positiveButton: Button, urlAction: String) {
        positiveButton.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            // The browser opens first and the dialog is dismissed afterwards.
            Toolbox.startIntentBrowser(context, urlAction)
            mCustomDialog.dismiss()
        }
    }
}
