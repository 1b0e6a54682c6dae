/*
 * Inflates a promo-code block, adds it to the given parent when built, and sets up its bold title
 * and an all-caps input field. When the user presses the keyboard's Done action, the trimmed text
 * is stored in promoCode and sent with bookingId and propositions to the delegate's
 * checkPromoCode. An empty entry shows an error on the field instead. The host can then call show,
 * hide, clearInput and resetPromoCode to change the block.
 */
package io.ralbetia.padamvx.payment.payride.promocode.views

import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.promocode.PromoCodeViewDelegate

/**
 * @property [bookingId] used to check the promo code the payment
 */
class PromoCodeView(
        val context: Context,
        private val listener: PromoCodeViewDelegate,
        parent: ViewGroup,
        private val bookingId: Int,
        private val propositions: List<PProposition>
) {

    /**
     * Inflated with attachToRoot false so that init adds it to parent itself. Every later
     * findViewById lookup searches this root.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_promo_code, parent, false)

    /**
     * Last code passed to checkPromoCode; null until the first submission, and again once the code
     * is refused or removed (resetPromoCode), so only an applied code goes with the booking.
     */
    var promoCode: String? = null
        private set

    init {
        // The block is appended to parent, not swapped in, so the views already in parent stay in
        // place before it.
        parent.addView(view)
        initView()
    }

    fun resetPromoCode() {
        promoCode = null
    }

    /**
     * Clear the input field used to write the promo code.
     */
    fun clearInput(){
        view.findViewById<EditText>(R.id.edt_promo_code).text.clear()
    }

    fun show() {
        view.findViewById<ConstraintLayout>(R.id.block_promo_code).visibility = View.VISIBLE
    }

    fun hide() {
        view.findViewById<ConstraintLayout>(R.id.block_promo_code).visibility = View.GONE
    }

    private fun initView() {
        show()
        initPromoCodeTitle()
        initPromoCodeInput()
    }

    private fun initPromoCodeInput() {
        view.findViewById<EditText>(R.id.edt_promo_code).text.clear()
        view.findViewById<EditText>(R.id.edt_promo_code).hint = context.getString(R.string.PLACEHOLDER_PROMO_CODE)
        // AllCaps upper-cases text as it is typed, so "summer" is submitted as "SUMMER".
        view.findViewById<EditText>(R.id.edt_promo_code).filters = arrayOf(InputFilter.AllCaps())
        manageOnValidatePromoCode()
    }

    private fun initPromoCodeTitle() {
        view.findViewById<TextView>(R.id.tv_promo_code_title).text = context.getString(R.string.LABEL_PROMO_CODE)
        view.findViewById<TextView>(R.id.tv_promo_code_title).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<TextView>(R.id.tv_promo_code_title).setTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
    }

    /**
     * Method to manage editor action of [R.id.edt_promo_code] to validate the promo code.
     */
    private fun manageOnValidatePromoCode() {
        view.findViewById<EditText>(R.id.edt_promo_code).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Trimming means input made only of spaces counts as empty and goes to the error
                // branch, not to the delegate.
                val promoCode = view.findViewById<EditText>(R.id.edt_promo_code).text.toString().trim()
                if (promoCode.isNotEmpty()){
                    // Stored before the delegate call, so promoCode already holds the code while
                    // the check is still running.
                    this.promoCode = promoCode
                    listener.checkPromoCode(bookingId, propositions, promoCode)
                } else {
                    view.findViewById<EditText>(R.id.edt_promo_code).error = context.getString(R.string.TEXT_NO_PROMO_CODE)
                }
                // Returning true consumes the Done action, so the field's default Done handling is
                // skipped. Any other action returns false and keeps its default handling.
                true
            } else {
                false
            }
        }
    }
}
