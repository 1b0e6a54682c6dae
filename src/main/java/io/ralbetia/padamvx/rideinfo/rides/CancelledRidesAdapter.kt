/*
 * Shows each booking as a cancelled-ride row, one row per element in list order; every row holds
 * the same listener for detail taps.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class CancelledRidesAdapter(
    private val activity: Activity,
    private val listener: BookingDetailsDelegate,
    private val bookings: List<PBooking>
) : RecyclerView.Adapter<CancelledRidesVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CancelledRidesVH(LayoutInflater.from(activity).inflate(R.layout.item_cancelled_ride, parent, false), listener)

    /**
     * Reads bookings directly, so the list must not change without a notify call.
     */
    override fun getItemCount() = bookings.size

    override fun onBindViewHolder(holder: CancelledRidesVH, position: Int) = holder.bindView(bookings[position])
}
