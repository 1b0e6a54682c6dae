package io.ralbetia.padamvx.utils.creditcard

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import io.ralbetia.padamvx.R
import java.util.Calendar

/**
 * Keeps the three card fields to digits (number, expiry as MMYY, security code) and checks them before
 * a card is saved or paid with.
 */
class CreditCardFormManager(
    private val context: Context,
    private val numberField: EditText,
    private val expirationField: EditText,
    private val cvvField: EditText
) {

    fun manageFields() {
        setDigits(numberField, 19)
        setDigits(expirationField, 4)
        setDigits(cvvField, 4)
    }

    /**
     * success gets the number, the month (MM), the year (YY) and the security code; failure gets the
     * title (the card) and a message to show.
     */
    fun checkFields(
        success: (cardNumber: String, expirationMonth: String, expirationYear: String, securityCode: String) -> Unit,
        failure: (reason: String, message: String) -> Unit
    ) {
        val number = numberField.text.toString().filter { it.isDigit() }
        val expiration = expirationField.text.toString().filter { it.isDigit() }
        val cvv = cvvField.text.toString().filter { it.isDigit() }
        // The reason is shown as the error dialog's title on the pay page.
        val reason = context.getString(R.string.LABEL_BANK_CARD)
        when {
            !isValidNumber(number) -> failure(reason, context.getString(R.string.ERROR_CARD_NUMBER))
            !isValidExpiration(expiration) -> failure(reason, context.getString(R.string.ERROR_CARD_EXPIRATION))
            cvv.length !in 3..4 -> failure(reason, context.getString(R.string.ERROR_CARD_CVV))
            else -> success(number, expiration.substring(0, 2), expiration.substring(2, 4), cvv)
        }
    }

    private fun setDigits(field: EditText, maxLength: Int) {
        field.inputType = InputType.TYPE_CLASS_NUMBER
        field.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /** 13 to 19 digits passing the Luhn check. */
    private fun isValidNumber(number: String): Boolean {
        if (number.length !in 13..19) return false
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
        }.sum()
        return sum % 10 == 0
    }

    /** MMYY, a real month, not before the current month. */
    private fun isValidExpiration(expiration: String): Boolean {
        if (expiration.length != 4) return false
        val month = expiration.substring(0, 2).toInt()
        val year = 2000 + expiration.substring(2, 4).toInt()
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        return year > currentYear || (year == currentYear && month >= now.get(Calendar.MONTH) + 1)
    }
}
