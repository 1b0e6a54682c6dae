/*
 * Binds one recycler row to a seat picker for wheelchair-access seats. Only position 0 gets a
 * picker, which reports changes to the listener under the access tag, so ChangeSeatsView updates
 * its access count.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PExtraSeat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.seats.PickerView
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ExtraSeatsVH(
    private val context: Context,
    private val container: View,
    private val listener: PlusOrMinusDelegate
) : RecyclerView.ViewHolder(container) {


    companion object {
        /**
         * Must equal ChangeSeatsView's access tag, or its callbacks would ignore this picker's
         * changes.
         */
        private const val TAG_ACCESS_SEAT = "tag-access-seat"
    }


    fun bindView(extraSeat: PExtraSeat, position: Int) {
        // Rows at any other position are left unbound.
        when (position) {
            0 -> PickerView(
                context,
                listener,
                container.findViewById(R.id.block_item_seat),
                TAG_ACCESS_SEAT,
                context.getString(R.string.LABEL_EQUIPMENT_WHEELCHAIR),
                0,
                ParametersManager.currentTerritoryParams.extras!!.access!!.maxAccessSeatsInBus,
                extraSeat.requestedAccessSeats
            )
        }
    }
}
