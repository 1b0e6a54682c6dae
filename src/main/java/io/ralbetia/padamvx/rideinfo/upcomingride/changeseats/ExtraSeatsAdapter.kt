/*
 * Lists extra seats, one row per element of seats; every row gets the context and the shared
 * PlusOrMinusDelegate.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PExtraSeat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ExtraSeatsAdapter(
    private val context: Context,
    private val seats: ArrayList<PExtraSeat>,
    private val listener: PlusOrMinusDelegate
) : RecyclerView.Adapter<ExtraSeatsVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExtraSeatsVH(context, LayoutInflater.from(context).inflate(R.layout.item_extra_seat, parent, false), listener)

    /**
     * Counts seats at call time, so changes to the list need a notify call.
     */
    override fun getItemCount() = seats.size

    /**
     * Each row also receives its index in seats along with the seat itself.
     */
    override fun onBindViewHolder(holder: ExtraSeatsVH, position: Int) = holder.bindView(seats[position], position)
}
