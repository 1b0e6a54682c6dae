/*
 * Lists the user's upcoming bookings. On each resume it requests them from
 * Ralbetia.api.getNextBookings while a loading dialog is shown. An empty result shows an empty
 * state. Otherwise a RecyclerView gets an UpcomingBookingAdapter, with this fragment as the
 * delegate for taps. A tapped booking is turned into JSON and passed under the "extra-booking" key
 * when navigating to the current ride funnel. Both callbacks dismiss the loading dialog, so it
 * closes on success and on failure.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.EmptyView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove

class UpcomingRidesFragment : NewInstanceFragment(), BookingDetailsDelegate {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upcoming_rides, container, false)
    }

    /**
     * Fetching in onResume instead of onCreateView reloads the list each time the page comes back
     * into view.
     */
    override fun onResume() {
        super.onResume()
        getMyUpcomingRides()
    }

    private fun getMyUpcomingRides() {
        val loadingDialog = Toolbox.showLoadingDialog(activity!!)
        Ralbetia.api.getNextBookings(
                offset = 1,
                success = {
                    loadingDialog.dismiss()
                    initView(it)
                },
                failure = { message: String, _ ->
                    loadingDialog.dismiss()
                    activity?.let {
                        // The error is shown only while the fragment still has an activity. A
                        // failure after detaching just closes the dialog.
                        Toolbox.showErrorDialog(it, message, dialogPositiveTitle = getString(R.string.ACTION_OK))
                    }
                }
        )
    }

    private fun initView(upcomingBookings: List<PBooking>) {
        // Only one of the two views is kept per load: each branch calls remove on the other,
        // either the empty block or the list.
        when {
            upcomingBookings.isEmpty() -> showEmptyView()
            else -> initUpcomingRides(upcomingBookings)
        }
    }

    private fun initUpcomingRides(upcomingBookings: List<PBooking>) {
        view!!.findViewById<ConstraintLayout>(R.id.block_empty_view).remove()

        view!!.findViewById<RecyclerView>(R.id.recycler_bookings).apply {
            // Each load sets a new layout manager and adapter, so the new list replaces the old
            // one.
            layoutManager = LinearLayoutManager(activity!!)
            adapter = UpcomingBookingAdapter(activity!!, this@UpcomingRidesFragment, upcomingBookings)
        }

    }

    private fun showEmptyView() {
        view!!.findViewById<RecyclerView>(R.id.recycler_bookings).remove()
        // The empty state shows the upcoming-ride icon tinted colorLightGrey, with the "no
        // upcoming rides" text.
        EmptyView(
                activity!!,
                view!!.findViewById<ConstraintLayout>(R.id.block_empty_view),
                Toolbox.tint(activity!!, R.drawable.ic_upcoming_ride, R.color.colorLightGrey),
                getString(R.string.TEXT_NO_UPCOMING_RIDES)
        )
    }

    /**
     * The view holders call this when a row or its map is tapped.
     */
    override fun onClickDetails(booking: PBooking) {
        val extraValues: HashMap<String, String> = HashMap()
        // The whole booking goes as its JSON string, so the next screen gets it without another
        // request.
        extraValues[EXTRA_BOOKING] = booking.json.toString()
        navigateTo(Nodes.currentrideFunnel, extraValues)
    }

    companion object {
        private const val EXTRA_BOOKING = "extra-booking"
    }

}
