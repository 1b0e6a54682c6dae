/*
 * Form callbacks: a phone-number tap, and edits appearing or going away.
 */
package io.ralbetia.padamvx.userinfo.account

interface AccountInfoDelegate {
    fun onClickPhoneNumber(phone: String)
    fun dataChanged()
    fun noDataChanged()
}
