/*
 * Binds a past ride into a RecyclerView row. The origin and destination names go into two text
 * views, each with a leading dot drawable, and the row also gets a tinted history icon and a go
 * arrow. The go button is wired to the HistoryRideDelegate. bindView runs all the visual setup
 * first and the click wiring last, and every step looks its views up again from the container
 * instead of caching them.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonIcon
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.stringTag

class HistoryRideItemVH(private val container: View, private val historyRideListener: HistoryRideDelegate) : RecyclerView.ViewHolder(container)
{
    private val TAG = HistoryRideItemVH::class.java.simpleName

    fun bindView(history: PRideHistory, position: Int)
    {
        initHistoryIcon()
        initHistoryDeparture(history)
        initHistoryDestination(history)
        initGoButton()
        manageOnSelectedHistoryRide(history, position)
    }

    private fun initHistoryIcon()
    {
        val tintedHistoryIcon = Toolbox.tint(container.context, R.drawable.ic_history, R.color.colorLightGrey)
        container.findViewById<ImageView>(R.id.imageView_history_type).setImageDrawable(tintedHistoryIcon)
    }

    private fun initHistoryDeparture(history: PRideHistory)
    {
        initDepartureText(history)
        initDepartureIcon()
    }

    private fun initDepartureText(history: PRideHistory)
    {
        container.findViewById<TextView>(R.id.tv_node_origin).text = history.origin.name
    }

    private fun initDepartureIcon()
    {
        // The dot goes in the left slot only and the other three slots are cleared with null, so
        // any drawable a recycled row had there is removed.
        container.findViewById<TextView>(R.id.tv_node_origin).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(container.context, R.drawable.dot_departure), null, null, null)
        // The gap between dot and text reuses the AppCompat material horizontal button padding
        // dimension, converted to whole pixels by getDimensionPixelOffset.
        container.findViewById<TextView>(R.id.tv_node_origin).compoundDrawablePadding = container.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }

    private fun initHistoryDestination(history: PRideHistory)
    {
        initDestinationText(history)
        initDestinationIcon()
    }

    private fun initDestinationText(history: PRideHistory)
    {
        container.findViewById<TextView>(R.id.tv_node_destination).text = history.destination.name
    }

    private fun initDestinationIcon()
    {
        container.findViewById<TextView>(R.id.tv_node_destination).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(container.context, R.drawable.dot_arrival), null, null, null)
        container.findViewById<TextView>(R.id.tv_node_destination).compoundDrawablePadding = container.resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }

    private fun initGoButton()
    {
        container.findViewById<PUIButtonIcon>(R.id.btn_set_history_ride).setImageDrawable(ContextCompat.getDrawable(container.context, R.drawable.ic_arrow_go))
    }

    private fun manageOnSelectedHistoryRide(history: PRideHistory, position: Int)
    {
        // Each bind replaces the go button's listener and captures this ride and position, so
        // recycled rows report their current item.
        container.findViewById<PUIButtonIcon>(R.id.btn_set_history_ride).setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(view: View)
            {
                // Besides the ride and its position, the delegate receives the container's
                // stringTag() value, not the clicked button's.
                historyRideListener.onClickGo(history, position, container.stringTag())
            }
        })
    }
}
