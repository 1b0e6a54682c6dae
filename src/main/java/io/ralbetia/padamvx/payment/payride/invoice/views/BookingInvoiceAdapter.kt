/*
 * RecyclerView adapter that inflates one item_booking_resume row per PProposition and leaves the
 * filling of each row to BookingInvoiceVH.bindView.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R

class BookingInvoiceAdapter(private val context: Context,
                            private val propositions: List<PProposition>) : RecyclerView.Adapter<BookingInvoiceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingInvoiceVH {
        val inflater = LayoutInflater.from(context)
        // Passing false lets RecyclerView attach the row itself while the row still gets the
        // parent's layout params.
        val view = inflater.inflate(R.layout.item_booking_resume, parent, false)
        return BookingInvoiceVH(view)
    }

    override fun getItemCount(): Int = propositions.size

    override fun onBindViewHolder(holder: BookingInvoiceVH, position: Int) {
        // position indexes directly into propositions, whose size is the item count.
        holder.bindView(propositions[position])
    }
}
