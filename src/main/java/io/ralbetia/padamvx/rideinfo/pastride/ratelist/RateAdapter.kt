/*
 * Shows a rating recap: one RateVH row per entry of rates, label with score, in the map's
 * insertion order.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratelist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class RateAdapter(private val context: Context, private val rates: LinkedHashMap<String, Int>) :
    RecyclerView.Adapter<RateVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RateVH(LayoutInflater.from(context).inflate(R.layout.item_rate, parent, false))

    override fun getItemCount() = rates.size

    override fun onBindViewHolder(holder: RateVH, position: Int) {
        // elementAt walks from the first entry each time, so the rows follow insertion order.
        val entry = rates.entries.elementAt(position)
        holder.bindView(entry.key, entry.value)
    }
}
