/*
 * Fills one booking summary row from a PProposition. The row shows the date and the
 * pickup-to-dropoff time range in short format, tinted dot icons with the pickup and dropoff node
 * names, and a euro price shown only when it is positive. Each helper looks up its views by id on
 * every bind, and both price branches set visibility, so a recycled row is fully rewritten.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import java.text.DateFormat
import java.util.Date

class BookingInvoiceVH(private val container: View) : RecyclerView.ViewHolder(container) {

    fun bindView(proposition: PProposition) {
        initBookingDate(proposition.pickupTime)
        initNodes(proposition.pickupNode, proposition.dropoffNode)
        initBookingTime(proposition.pickupTime, proposition.dropoffTime)
        initBookingPrice(proposition.price)

    }

    private fun initBookingDate(date: Date) {
        // Only the pickup date is shown, so a ride ending on a later day still shows just its
        // start date.
        container.findViewById<TextView>(R.id.tv_booking_date).setTextColor(container.context.resources.getColor(R.color.colorPrimary))
        container.findViewById<TextView>(R.id.tv_booking_date).text = DateFormatter.formatDate(date, DateFormat.SHORT)
    }

    private fun initNodes(pickupNode: PNode, dropoffNode: PNode) {
        val pickupIcon = Toolbox.tint(container.context, R.drawable.ic_dot, R.color.colorPickup)
        val dropoffIcon = Toolbox.tint(container.context, R.drawable.ic_dot, R.color.colorDropoff)
        container.findViewById<ImageView>(R.id.imageView_node_pickup).setImageDrawable(pickupIcon)
        container.findViewById<ImageView>(R.id.imageView_node_dropoff).setImageDrawable(dropoffIcon)
        container.findViewById<TextView>(R.id.tv_node_pickup).text = pickupNode.name
        container.findViewById<TextView>(R.id.tv_node_dropoff).text = dropoffNode.name
    }

    private fun initBookingTime(pickupDate: Date, dropoffDate: Date) {
        // Joins the two short-format times with " - " so the whole pickup-to-dropoff range sits in
        // one text view.
        val resultTime = DateFormatter.formatTime(pickupDate, DateFormat.SHORT) + " - " + DateFormatter.formatTime(dropoffDate, DateFormat.SHORT)
        container.findViewById<TextView>(R.id.tv_pickup_dropoff_hour).text = resultTime
        container.findViewById<TextView>(R.id.tv_pickup_dropoff_hour).setTextColor(ContextCompat.getColor(container.context, R.color.colorPrimary))
    }

    private fun initBookingPrice(price: Double) {
        // A price of zero or below hides the price view instead of showing an amount. Setting
        // visibility in both branches keeps a recycled row from carrying over the previous row's
        // state.
        if (price > 0) {
            showPrice()
            // For example, a price of 4.5 becomes "4.5" through toString and is passed to
            // Toolbox.formatPrice with the euro sign.
            container.findViewById<TextView>(R.id.tv_booking_price).text = Toolbox.formatPrice(price.toString(), "€")
        } else {
            hidePrice()
        }
    }

    private fun showPrice() {
        container.findViewById<TextView>(R.id.tv_booking_price).visibility = View.VISIBLE
    }

    private fun hidePrice() {
        container.findViewById<TextView>(R.id.tv_booking_price).visibility = View.GONE
    }
}
