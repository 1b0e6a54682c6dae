/*
 * Lists upcoming bookings, one row per element in order; the rows share the listener through which
 * a tap asks for details.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class UpcomingBookingAdapter(
    private val activity: Activity,
    private val listener: BookingDetailsDelegate,
    private val bookings: List<PBooking>
) : RecyclerView.Adapter<UpcomingBookingVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UpcomingBookingVH(LayoutInflater.from(activity).inflate(R.layout.item_upcoming_booking, parent, false), listener)

    override fun getItemCount() = bookings.size

    /**
     * Binds by position into bookings, the list kept exactly as it was passed in.
     */
    override fun onBindViewHolder(holder: UpcomingBookingVH, position: Int) = holder.bindView(bookings[position])
}
