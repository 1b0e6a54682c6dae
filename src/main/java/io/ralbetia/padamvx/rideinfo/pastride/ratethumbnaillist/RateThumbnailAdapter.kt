/*
 * Shows one thumbnail row for each entry of an insertion-ordered map from title to rating. Rows
 * come in the map's insertion order. Each bind passes that entry's key and value to
 * RateThumbnailVH.bindView.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateThumbnailAdapter(private val context: Context, private val rateData: LinkedHashMap<String, Int>) :
    RecyclerView.Adapter<RateThumbnailVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateThumbnailVH {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_rate_thumbnail, parent, false)
        val tvRateTitle: PUITextviewSimplePrimary = itemView.findViewById(R.id.tv_rate_title)
        // This label does not last: bindView writes the map key into the same tv_rate_title view
        // on every bind.
        tvRateTitle.text = context.getString(R.string.LABEL_RIDE)
        return RateThumbnailVH(itemView)
    }

    override fun getItemCount() = rateData.size

    override fun onBindViewHolder(holder: RateThumbnailVH, position: Int) {
        // A LinkedHashMap lists its keys and values in the same insertion order, so one index
        // picks one entry from both lists; for {A=4, B=2}, position 1 binds B with 2. Each call
        // copies the whole map into new lists.
        val title = rateData.keys.toList()[position]
        val value = rateData.values.toList()[position]
        holder.bindView(title, value)
    }

}
