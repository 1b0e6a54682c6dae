/*
 * Fills a RecyclerView with one compact row per payment mode. Each row is inflated from
 * item_payment_mode_small and bound by PaymentModeSmallVH, which forwards clicks to the listener.
 * The row that matches the current mode gets a highlight.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

/**
 * currentPaymentModeSelected is a val, so moving the highlight to another row takes a new adapter
 * instance.
 */
class PaymentModeSmallAdapter(private val context: Context, private val currentPaymentModeSelected: PaymentMode? = null, private val paymentModes: List<PaymentMode>,
                              private val listener: PaymentModeViewDelegate) : RecyclerView.Adapter<PaymentModeSmallVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentModeSmallVH =
            PaymentModeSmallVH(LayoutInflater.from(context).inflate(R.layout.item_payment_mode_small, parent, false), listener)

    override fun getItemCount(): Int = paymentModes.size

    override fun onBindViewHolder(holder: PaymentModeSmallVH, position: Int) {
        holder.bindView(paymentModes[position])
        // Rows are matched by name, not by identity, so two modes with the same name would both be
        // highlighted.
        if (currentPaymentModeSelected != null && currentPaymentModeSelected.name == paymentModes[position].name) {

            holder.parent.findViewById<LinearLayout>(R.id.view_content).setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight))
            // bindView has just tinted the icon black, so this white tint only holds because it
            // comes after that call.
            holder.parent.findViewById<ImageView>(R.id.imageView_payment_mode).setColorFilter(Color.WHITE)
        } else {
            // A recycled row that showed the selected mode loses its highlight.
            holder.parent.findViewById<LinearLayout>(R.id.view_content).background = null
        }
    }
}
