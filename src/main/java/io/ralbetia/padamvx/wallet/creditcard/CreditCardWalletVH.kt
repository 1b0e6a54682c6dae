/*
 * Fills one wallet row from a PCreditCard: the brand icon, a display name, a read-only default
 * toggle, the brand with the last four digits, and an expiration line. bindView is the only public
 * entry and hands off to initView, which runs one helper per field. Each helper looks its views up
 * by id under the row view, so it only needs that view and the card's data.
 */
package io.ralbetia.padamvx.wallet.creditcard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.creditcard.CreditCardType
import io.ralbetia.utils.disable
import io.ralbetia.utils.upperCaseFirstLetter

/**
 * context supplies drawables, colors and strings, and parent is the row view whose children every
 * helper looks up by id.
 */
class CreditCardWalletVH(
    private val context: Context,
    private val parent: View
) : RecyclerView.ViewHolder(parent) {

    fun bindView(card : PCreditCard) {
        initView(card)
    }

    private fun initView(creditCard: PCreditCard) {
        initImageCardType(creditCard.brand)
        initCardName(creditCard)
        initCardDefault(creditCard.isDefault)
        initCardNumber(creditCard.brand,creditCard.lastFour)
        initCardExpirationDate(creditCard.expiratedDateFormatted)

    }

    private fun initImageCardType(cardBrand: String) {
        // Takes the first CreditCardType whose brand string equals the card's brand exactly; if no
        // type matches, indexing [0] on the empty filtered list throws IndexOutOfBoundsException.
        val cardType = CreditCardType.values()
            .filter { it.brand == cardBrand }[0]
        parent.findViewById<ImageView>(R.id.image_credit_card_type).setImageDrawable(context.getDrawable(cardType.icon))
    }

    private fun initCardName(creditCard: PCreditCard) {
        // A null or empty name falls back to the brand passed through upperCaseFirstLetter, so the
        // title is never left blank.
        if (creditCard.name.isNullOrEmpty()) {
            parent.findViewById<TextView>(R.id.tv_credit_card_name).text=upperCaseFirstLetter(creditCard.brand)
        } else {
            parent.findViewById<TextView>(R.id.tv_credit_card_name).text= creditCard.name
        }
        // Bold face, size 18 and color are applied after either branch, so both the custom name
        // and the brand fallback look the same.
        parent.findViewById<TextView>(R.id.tv_credit_card_name).typeface =Typeface.DEFAULT_BOLD
        parent.findViewById<TextView>(R.id.tv_credit_card_name).textSize =18f
        parent.findViewById<TextView>(R.id.tv_credit_card_name).setTextColor(ContextCompat.getColor(context,R.color.colorText))
    }

    private fun initCardDefault(isDefault : Boolean) {
        // The toggle only shows whether the card is the default; disable() is applied before its
        // checked state is set from isDefault.
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).disable()
        parent.findViewById<PUIButtonToggle>(R.id.check_favorite).setChecked(isDefault)
    }

    private fun initCardNumber(cardBrand: String, lastFour: String) {
        // The brand is used raw here, unlike the name fallback; for example brand "visa" with
        // lastFour "4242" shows "visa (4242)".
        parent.findViewById<TextView>(R.id.tv_credit_card_type).text=(cardBrand +" ("+ lastFour +")")
        parent.findViewById<TextView>(R.id.tv_credit_card_type).textSize = 16f

    }

    private fun initCardExpirationDate(expirationDate: String) {
        // The label and the model's pre-formatted date are joined with one space.
        val expired = context.getString(R.string.LABEL_EXPIRE_AT)
        parent.findViewById<TextView>(R.id.tv_expiration_date).text=(expired +" "+ expirationDate)
    }

}
