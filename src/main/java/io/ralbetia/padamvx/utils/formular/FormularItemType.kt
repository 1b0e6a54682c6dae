/*
 * The kinds of form item: text input, checkbox, phone number.
 */
package io.ralbetia.padamvx.utils.formular

enum class FormularItemType {
    TEXTINPUT,
    CHECKBOX,
    PHONE_NUMBER
}
