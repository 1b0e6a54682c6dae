/*
 * Adapts a list of PRideHistory into one row per ride, in list order. Each holder is inflated from
 * item_history_ride with the shared HistoryRideDelegate, and binding hands it the ride at its
 * position together with that position.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate

class HistoryRideAdapter(private val context: Context, private val rides: List<PRideHistory>, private val listener: HistoryRideDelegate) : RecyclerView.Adapter<HistoryRideItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            HistoryRideItemVH(LayoutInflater.from(context).inflate(R.layout.item_history_ride, parent, false), listener)

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount() = rides.size

    override fun onBindViewHolder(holder: HistoryRideItemVH, position: Int) {
        holder.bindView(rides[position], position)
    }
}
