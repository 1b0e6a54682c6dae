/*
 * Contract that every payment option fulfils: an icon, view and name for display, setupView to
 * place its view, and pay, which reports through callbacks.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import io.ralbetia.models.frontend.payment.PaymentParams

interface PaymentMode {
    var icon: Drawable
    var view: View
    var name: String

    fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (title: String, message: String) -> Unit)
    fun setupView(parent: ViewGroup)
}
