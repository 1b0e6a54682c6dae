/*
 * Fills one cancelled-booking row. It builds a booking thumbnail inside block_booking_info and
 * shows the explain button only when the booking has no cancelled reason. Both that button and a
 * tap on the whole row call the delegate's onClickDetails with the bound booking.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonArrow
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class CancelledRidesVH(private val container: View, private val listener: BookingDetailsDelegate) : RecyclerView.ViewHolder(container) {

    private var mBooking: PBooking? = null

    fun bindView(booking: PBooking) {
        mBooking = booking

        initBookingInfo(booking)
        // Holders are reused, so each branch sets the button's visibility itself. The show call
        // brings back a button that an earlier booking with a reason had removed.
        if(booking.hasCancelledReason()){
            container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).remove()
        } else{
            initExplainButton(booking)

        }

        manageOnClickBooking(booking)
    }

    private fun initBookingInfo(booking: PBooking) {
        // A new BookingThumbnailView is built on the same block on every bind.
        BookingThumbnailView(container.context, container.findViewById(R.id.block_booking_info), booking)
    }

    private fun initExplainButton(booking: PBooking) {
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).show()
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).text =
            container.context.getString(R.string.ACTION_EXPLAIN_WHY)
        container.findViewById<PUIButtonArrow>(R.id.btn_explain_show).setOnClickListener {
            listener.onClickDetails(booking)
        }
    }

    private fun manageOnClickBooking(booking: PBooking) {
        // A tap on the row goes to the same callback as the explain button.
        container.setOnClickListener { listener.onClickDetails(booking) }
    }
}
