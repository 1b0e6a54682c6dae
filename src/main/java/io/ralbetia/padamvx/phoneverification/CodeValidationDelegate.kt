/*
 * One callback through which the implementer receives a code string.
 */
package io.ralbetia.padamvx.phoneverification

interface CodeValidationDelegate {
    fun onClickValidateCode(code: String)
}
