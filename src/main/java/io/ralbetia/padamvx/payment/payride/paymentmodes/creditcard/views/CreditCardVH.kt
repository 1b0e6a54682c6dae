/*
 * Binds one saved credit card to a row view: its default flag, its display name and its last four
 * digits. It also sets a click handler that reports the card to the delegate. Extra methods let a
 * caller show or take out the expand arrow.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.padamvx.R
import io.ralbetia.utils.disable
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class CreditCardVH(val parent: View, private val card: PCreditCard, private val listener: CreditCardDelegate? = null) {

    fun bindView() {
        initCardIsDefault(card.isDefault)
        // A null or empty name falls back to the card brand.
        if (card.name.isNullOrEmpty())
            initCardName(card.brand)
        else initCardName(card.name)
        initCardNumber(card.lastFour)
        listener?.run {
            manageOnClick()
        }
    }

    private fun initCardIsDefault(isDefault : Boolean) {
        // The toggle only reflects isDefault; it is disabled and made unfocusable so it can't be
        // changed from the row.
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isChecked = isDefault
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isFocusable = false
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).isFocusableInTouchMode = false
    }

    private fun initCardName(name : String?) {
        parent.findViewById<PUITextviewCard>(R.id.tv_credit_card_name).text = name
    }

    private fun initCardNumber(lastFour : String?) {
        // The digits are wrapped in parentheses, e.g. "1234" becomes "(1234)"; a null value shows
        // as "(null)".
        parent.findViewById<TextView>(R.id.tv_cb_number).text = "($lastFour)"
    }

    private fun manageOnClick() {
        // This runs only when a listener was given, so the !! cannot fail here.
        parent.setOnClickListener {
            listener!!.onCreditCardSelected(card)
        }
    }

    private fun initExpandableArrow() {
        hideExpandableArrow()
    }

    fun showExpandableArrow() {
        parent.findViewById<ImageView>(R.id.imageView_arrow_expand).show()
    }

    fun hideExpandableArrow() {
        parent.findViewById<ImageView>(R.id.imageView_arrow_expand).remove()
    }
}
