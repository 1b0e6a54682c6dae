/*
 * Binds one compact payment mode row. It shows the mode's icon tinted black and passes taps on the
 * row's content area to the delegate, along with that mode.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeSmallVH(val parent: View, private val listener: PaymentModeViewDelegate) : RecyclerView.ViewHolder(parent) {

    fun bindView(mode: PaymentMode) {
        initIcon(mode.icon)
        manageOnClick(mode)

    }

    private fun initIcon(icon: Drawable) {
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setImageDrawable(icon)
        // Tinting black on every bind clears a white tint left on a recycled, previously
        // highlighted row. The adapter then reapplies white if this row is the selected one.
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setColorFilter(Color.BLACK)
    }

    private fun manageOnClick(mode: PaymentMode) {
        parent.findViewById<LinearLayout>(R.id.view_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onSelectedPaymentMode(mode)
            }

        })
    }
}
