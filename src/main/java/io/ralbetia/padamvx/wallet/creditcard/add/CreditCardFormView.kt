/*
 * Builds the card entry form inside a given container and keeps a PaymentCard in step with what
 * the user types. The constructor inflates the layout and makes it the container's only child. It
 * then looks up the number, expiration and CVV fields and hands them to a CreditCardFormManager
 * before initView runs. initView sets each field's title, hint and text listener, and calls
 * manageFields on the manager last. Callers read newCard and formManager from outside, and newCard
 * is a val that each edit updates in place.
 */
package io.ralbetia.padamvx.wallet.creditcard.add

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.creditcard.CreditCardFormManager

class CreditCardFormView(private val context: Context, parent: ViewGroup) {

    /**
     * Inflated with attachToRoot false, so the view is not in the hierarchy until init adds it to
     * the parent.
     */
    val view: View = LayoutInflater.from(parent.context)
        .inflate(R.layout.view_add_credit_card, parent, false)

    /**
     * All three text listeners write into this object, and each one overwrites only its own field.
     * A field keeps its constructor value until the user edits the matching input.
     */
    val newCard: PaymentCard = PaymentCard("", "", "")

    /**
     * Declared without an initial value, which Kotlin accepts because init assigns it. initView
     * relies on that assignment having happened first.
     */
    var formManager: CreditCardFormManager


    init {
        // Clears whatever the container held, so this form is its only child.
        parent.removeAllViews()
        parent.addView(view)

        val creditCardField = view.findViewById<EditText>(R.id.editText_credit_card_field)
        val expirationField = view.findViewById<EditText>(R.id.editText_expiration_code_field)
        val cvvField = view.findViewById<EditText>(R.id.editText_cvv_code_field)

        // Must run before initView, which ends by calling manageFields on this object.
        formManager = CreditCardFormManager(context, creditCardField, expirationField, cvvField)

        initView()
    }


    private fun initView() {
        initCardNumberText()
        manageCardNumberChange()

        initExpirationCodeText()
        manageExpirationCodeChange()

        initCvvText()
        manageCVVChange()

        // Called only once every title, hint and text listener above is in place.
        formManager.manageFields()

    }

    // Card number

    private fun initCardNumberText() {
        val creditCardTitle = view.findViewById<TextView>(R.id.tv_credit_card_title)
        creditCardTitle.text = context.getString(R.string.LABEL_CB_NUMBER_STAR)

        val creditCardField = view.findViewById<EditText>(R.id.editText_credit_card_field)
        creditCardField.hint = context.getString(R.string.PLACEHOLDER_CARD_NUMBER)

        // The number field starts with the default card icon.
        setCardIcon(R.drawable.ic_card_default)
    }

    /**
     * Places the drawable on the left of the number field and clears the other three sides. It is
     * spaced from the text by the WheelMargins dimension in pixels.
     */
    private fun setCardIcon(icon: Int) {
        val creditCardField = view.findViewById<EditText>(R.id.editText_credit_card_field)
        creditCardField.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        creditCardField.compoundDrawablePadding = view.context.resources.getDimensionPixelSize(R.dimen.WheelMargins)

    }

    private fun manageCardNumberChange() {
        val creditCardField = view.findViewById<EditText>(R.id.editText_credit_card_field)

        creditCardField.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Copies the whole current text on every change, so newCard.number always mirrors the
            // field instead of accumulating edits.
            override fun afterTextChanged(editable: Editable?) {
                newCard.number = editable.toString()


            }
        })
    }


    // Expiration code

    private fun initExpirationCodeText() {
        val expirationCodeTitle = view.findViewById<TextView>(R.id.tv_expiration_code_title)
        expirationCodeTitle.text = context.getString(R.string.LABEL_EXPIRATION_DATE_STAR)

        val expirationCodeField = view.findViewById<EditText>(R.id.editText_expiration_code_field)
        expirationCodeField.hint = context.getString(R.string.LABEL_HINT_EXPIRATION_DATE)

    }


    private fun manageExpirationCodeChange() {
        val expirationCodeField = view.findViewById<EditText>(R.id.editText_expiration_code_field)
        expirationCodeField.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors the expiration field into newCard the same way, stored as typed without
            // parsing.
            override fun afterTextChanged(editable: Editable?) {
                newCard.expiration = editable.toString()

            }
        })
    }

    // CVV Code

    private fun initCvvText() {
        val cvvCodeTitle = view.findViewById<TextView>(R.id.tv_cvv_code_title)
        cvvCodeTitle.text = context.getString(R.string.LABEL_CVV)

        val cvvCodeField = view.findViewById<EditText>(R.id.editText_cvv_code_field)
        cvvCodeField.hint = context.getString(R.string.PLACEHOLDER_CVV)
    }

    private fun manageCVVChange() {
        val cvvCodeField = view.findViewById<EditText>(R.id.editText_cvv_code_field)
        cvvCodeField.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors the CVV field into newCard the same way, kept as a plain string.
            override fun afterTextChanged(editable: Editable?) {
                newCard.securityCode = editable.toString()
            }
        })
    }


}
