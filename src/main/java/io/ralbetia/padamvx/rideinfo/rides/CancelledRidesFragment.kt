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
import io.ralbetia.ralbetia_android_design_system_module.show

class CancelledRidesFragment: NewInstanceFragment(), BookingDetailsDelegate {

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }

    /**
     * The constants are the keys of the params map given to the detail page.
     */
    override fun onClickDetails(booking: PBooking) {
        val params = hashMapOf<String, Any?>()
        params[EXTRA_BOOKING_DETAILS] = booking
        params[EXTRA_FRAGMENT_NAME] = "Fragment_CANCELLED_DETAIL_RIDE"
        navigateTo(Nodes.detailRidePage, params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancelled_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reloads on every resume, so returning from the detail page fetches the list again. Only page
     * 1 is requested.
     */
    override fun onResume() {
        super.onResume()
        getMyCancelledRides()
    }

    private fun getMyCancelledRides() {
        // Throws if the fragment is not attached to an activity.
        val dialog = Toolbox.showLoadingDialog(activity!!)
        Ralbetia.api.getCancelledBookings(page = 1,
            success = {
                dialog.dismiss()
                // The page may have been left before the list came.
                view ?: return@getCancelledBookings
                initView(it)
            },
            error = { message, _ ->
                dialog.dismiss()
                activity?.let {
                    // The error dialog is shown only while an activity is still attached. The
                    // loading dialog is dismissed on both paths first.
                    // The OK button is the dialog's negative button.
                    Toolbox.showErrorDialog(it, message, dialogNegativeTitle = getString(R.string.ACTION_OK))
                }
            })
    }

    private fun initView(bookings: List<PBooking>) {
        // An empty list shows the empty view instead of the recycler.
        if (bookings.isEmpty()) {
            showEmptyView()
        } else {
            initCancelledRides(bookings)
        }
    }

    private fun initCancelledRides(bookings: List<PBooking>) {
        // The empty block is removed before the list is filled. showEmptyView removes the recycler
        // instead, so only one of the two is set up; the recycler is shown again, as an earlier empty
        // result removed it.
        requireView().findViewById<ConstraintLayout>(R.id.block_empty_view).remove()
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).show()
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).adapter = CancelledRidesAdapter(activity!!,
            this, bookings)
    }

    private fun showEmptyView() {
        val emptyMessageIcon = Toolbox.tint(activity!!, R.drawable.ic_cancel_ride, R.color.colorLightGrey)
        val emptyMessage = getString(R.string.TEXT_NO_CANCELLED_RIDES)
        requireView().findViewById<RecyclerView>(R.id.recycler_cancelled_bookings).remove()
        EmptyView(activity!!, requireView().findViewById<ConstraintLayout>(R.id.block_empty_view), emptyMessageIcon, emptyMessage)
    }

}
