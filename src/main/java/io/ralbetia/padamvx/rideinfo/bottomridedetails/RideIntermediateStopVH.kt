/*
 * RecyclerView holder for one intermediate stop row. bindView writes the stop's name into the row
 * and sets a dot icon tinted with the primary color. The holder keeps no view references, so each
 * bind looks both views up again through findViewById on the container.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class RideIntermediateStopVH(private val container: View) : RecyclerView.ViewHolder(container) {

    /**************** View *****************/

    private fun initIntermediateStopName(name: String) {
        container.findViewById<TextView>(R.id.tv_intermediate_stop_name).text = name
    }

    private fun initIntermediateStopIcon() {
        // The icon is the same for every stop. Only the name comes from the bound PNode.
        val icon = Toolbox.tint(container.context, R.drawable.ic_dot, R.color.ralbetiaPrimary)
        container.findViewById<ImageView>(R.id.imageView_intermediate_stop).setImageDrawable(icon)
    }

    /**************** Bind Object *****************/

    fun bindView(intermediateStop: PNode) {
        initIntermediateStopName(intermediateStop.name)
        initIntermediateStopIcon()
    }
}
