/*
 * Inflates the bottom sheet into parent, replacing its children, and fills every text and click
 * handler once from booking in initView. After that, the host pushes live data through
 * updateTopInfoView, updateTripMapInfo and updatePassengerTag; nothing here refreshes on its own.
 * Intermediate stops live in a list that the inner adapter reads directly, so changing that list
 * and notifying the adapter is all a refresh needs.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.RideWaitingDateTimeInfoView
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.stringTag
import java.text.DateFormat

/**
 * The live ride's details in the bottom sheet: the waiting time and passengers on top (the peek part),
 * then the departure and pickup, the intermediate stops and the dropoff and destination. Each tap is handed
 * to the listener.
 */
class RideDetailsBottomSheetView(
    private val context: Context,
    parent: ViewGroup,
    private val booking: PBooking,
    private val listener: RideDetailsActionsDelegate
) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.view_ride_details_bottom_sheet, parent, false)
    val peekView: View = view.findViewById(R.id.block_ride_info)
    /**
     * Wraps block_waiting_time; only updateTopInfoView changes it after construction.
     */
    val rideDateTimeInfoView = RideWaitingDateTimeInfoView(context, view.findViewById(R.id.block_waiting_time))
    /**
     * Empty until updateTripMapInfo fills it; the adapter reads it by index.
     */
    private val intermediateStops = ArrayList<PNode>()

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        updatePassengerTag(booking.requestedSeats)
        // Whole minutes between pickup and dropoff, truncated: pickup at 10:00 and dropoff at
        // 10:25:40 give 1,540,000 ms / 60000 = 25.
        val minutes = ((booking.dropoffTime.time - booking.pickupTime.time) / 60000).toInt()
        initText(R.id.tv_trip_duration, String.format(context.getString(R.string.LABEL_MINUTES), minutes)) {
            listener.onClickTripDuration(booking)
        }
        initText(R.id.btn_assistance, context.getString(R.string.LABEL_MANAGE_MY_BOOKING)) {
            listener.onClickAssistanceButton(booking)
        }
        // An empty address falls back to the position's name; the destination follows the same
        // rule.
        initText(R.id.tv_departure_address, booking.departurePosition.address.ifEmpty { booking.departurePosition.name }) {
            listener.onClickDeparture(booking.departurePosition)
        }
        initText(R.id.tv_pickup_name, booking.pickupNode.name) { listener.onClickPickup(booking.pickupNode) }
        // Both the pickup name and its time open the pickup; the dropoff name and time below work
        // the same way.
        initText(R.id.tv_pickup_time, String.format(context.getString(R.string.LABEL_START_AT),
            DateFormatter.formatTime(booking.pickupTime, DateFormat.SHORT))) { listener.onClickPickup(booking.pickupNode) }
        initText(R.id.btn_go_to_pickup, context.getString(R.string.ACTION_GO_TO_PICKUP)) {
            // it is the tapped view, passed on through its stringTag().
            listener.onClickGoToPickup(booking.pickupNode, it.stringTag())
        }
        initText(R.id.tv_dropoff_name, booking.dropoffNode.name) { listener.onClickDropoff(booking.dropoffNode) }
        initText(R.id.tv_dropoff_time, String.format(context.getString(R.string.LABEL_ARRIVE_AT),
            DateFormatter.formatTime(booking.dropoffTime, DateFormat.SHORT))) { listener.onClickDropoff(booking.dropoffNode) }
        initText(R.id.tv_destination_address, booking.destinationPosition.address.ifEmpty { booking.destinationPosition.name }) {
            listener.onClickDestination(booking.destinationPosition)
        }
        view.findViewById<RecyclerView>(R.id.recycler_intermediate_stops).apply {
            layoutManager = NoScrollLinearLayoutManager(context)
            adapter = IntermediateStopsAdapter()
        }
    }

    /**
     * Sets the text and the click handler of the TextView with this id.
     */
    private fun initText(id: Int, text: String, onClick: (View) -> Unit) {
        view.findViewById<TextView>(id).apply {
            this.text = text
            setOnClickListener(onClick)
        }
    }

    /**
     * On board: the minutes left until the dropoff; before: the pickup's waiting time.
     */
    fun updateTopInfoView(bookingInfo: PCurrentBookingInfo) {
        if (bookingInfo.passengerStatus == PassengerStatus.ONBOARD) {
            // Minutes from now to dropoff, truncated: 150 s left gives 150000 / 60000 = 2. Past
            // the dropoff the value goes negative, and the maxOf below shows 0 instead.
            val minutesLeft = ((booking.dropoffTime.time - System.currentTimeMillis()) / 60000).toInt()
            rideDateTimeInfoView.updateOnBoardTimeLeftInfo(maxOf(0, minutesLeft))
        } else {
            rideDateTimeInfoView.updateBookingPickupTimeInfo(bookingInfo)
        }
    }

    /**
     * A null tripMap clears the stops; notifyDataSetChanged is needed because the list is changed
     * in place.
     */
    fun updateTripMapInfo(tripMap: ArrayList<PNode>?) {
        intermediateStops.clear()
        tripMap?.let { intermediateStops.addAll(it) }
        view.findViewById<RecyclerView>(R.id.recycler_intermediate_stops).adapter?.notifyDataSetChanged()
    }

    /**
     * Also called from initView with booking.requestedSeats; the count fills the
     * LABEL_PASSENGER_NUMBER format.
     */
    fun updatePassengerTag(requestedSeats: Int) {
        view.findViewById<TextView>(R.id.tv_passenger_tag).text =
            String.format(context.getString(R.string.LABEL_PASSENGER_NUMBER), requestedSeats)
    }

    /**
     * Inner so it can read the outer context and intermediateStops.
     */
    private inner class IntermediateStopsAdapter : RecyclerView.Adapter<RideIntermediateStopVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RideIntermediateStopVH(LayoutInflater.from(context).inflate(R.layout.item_intermediate_stop, parent, false))

        override fun getItemCount() = intermediateStops.size

        override fun onBindViewHolder(holder: RideIntermediateStopVH, position: Int) = holder.bindView(intermediateStops[position])
    }
}
