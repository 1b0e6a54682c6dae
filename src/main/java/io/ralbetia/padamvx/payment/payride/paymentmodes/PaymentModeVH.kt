/*
 * Binds one full payment mode row. It sets the mode's icon, shows the mode's name as the title,
 * and passes a click on the content area to the delegate, along with the mode.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class PaymentModeVH(val parent: View, private val listener: PaymentModeViewDelegate) : RecyclerView.ViewHolder(parent) {

    fun bindView(mode: PaymentMode) {
        initIcon(mode.icon)
        initTitle(mode.name)
        manageOnClick(mode)
    }

    private fun initIcon(icon: Drawable) {
        parent.findViewById<ImageView>(R.id.imageView_payment_mode).setImageDrawable(icon)
    }

    private fun initTitle(title: String) {
        parent.findViewById<TextView>(R.id.tv_payment_mode).text = title
    }

    private fun manageOnClick(mode: PaymentMode) {
        // Each bind replaces the previous listener, so a recycled row always reports the mode it
        // currently shows.
        parent.findViewById<ConstraintLayout>(R.id.view_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onSelectedPaymentMode(mode)
            }

        })
    }
}
