package io.ralbetia.padamvx.utils.creditcard

import androidx.annotation.DrawableRes
import io.ralbetia.padamvx.R

/**
 * Card brands as the card vault names them (PCreditCard.brand), with their icons.
 */
enum class CreditCardType(val brand: String, @DrawableRes val icon: Int) {
    VISA("visa", R.drawable.ic_card_visa),
    MASTERCARD("mastercard", R.drawable.ic_card_mastercard),
    AMEX("amex", R.drawable.ic_card_amex),
    CB("cb", R.drawable.ic_card_cb)
}
