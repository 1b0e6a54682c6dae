/*
 * Every row shares one listener, so rating changes from all rows arrive at a single
 * RateFieldDelegate.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

/**
 * One rating bar per entry of titles (field id -> title), in the map's order.
 */
class RateFieldAdapter(
    private val context: Context,
    private val listener: RateFieldDelegate,
    private val titles: LinkedHashMap<String, String>
) : RecyclerView.Adapter<RateFieldVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RateFieldVH(LayoutInflater.from(context).inflate(R.layout.item_rate_field, parent, false), listener)

    override fun getItemCount() = titles.size

    override fun onBindViewHolder(holder: RateFieldVH, position: Int) {
        // elementAt walks the entries from the start on each bind; the key goes to the row as its
        // field id and the value as its title.
        val entry = titles.entries.elementAt(position)
        holder.bindView(entry.key, entry.value)
    }
}
