/*
 * Shows the user's past bookings as a list, reloading them each time the page resumes and showing
 * an empty-state block when none come back. getMyPastRides opens a loading dialog and asks
 * Ralbetia.api for past bookings. When the answer arrives and the view still exists, initView
 * picks between initPastRides and showEmptyView. Each row gets this fragment as its
 * BookingDetailsDelegate, so a tap on a row calls onClickDetails. That opens the detail ride page
 * with the booking and the name of the fragment the page should host.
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
import io.ralbetia.ralbetia_android_design_system_module.show

class PastRidesFragment:NewInstanceFragment(), BookingDetailsDelegate {

    companion object {
        /**
         * Both keys must match the ones RideDetailsActivity reads from its argument map, or the
         * detail page cannot find its booking and fragment name.
         */
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }



    override fun onClickDetails(booking: PBooking) { // pour pouvoir ouvrir le details du ride en cliquant n'importe ou dans le bloc du rideinfo y compris le rating

        val parameterHashMap = HashMap<String, Any>()
        parameterHashMap[EXTRA_BOOKING_DETAILS] = booking
        // RideDetailsActivity passes this name to Nodes.getNodeFor to choose the fragment it shows
        // under the booking summary.
        parameterHashMap[EXTRA_FRAGMENT_NAME] = "Fragment_PAST_DETAIL_RIDE"
        navigateTo(Nodes.detailRidePage, parameterHashMap)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_past_rides, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than in onCreateView refreshes the list every time the page comes
        // back to the foreground.
        getMyPastRides()
    }

    private fun getMyPastRides() {

        // The dialog is dismissed in both the success and the error callback, so it closes however
        // the request ends.
        val loadingDialog = Toolbox.showLoadingDialog(this.activity!!)

        Ralbetia.api.getPastBookings(1,
            responseCallback = { pastBookings ->

                loadingDialog.dismiss()
                // The page may have been left before the list came.
                view ?: return@getPastBookings
                initView(pastBookings)

            },
            errorCallback = { error, _ ->

                loadingDialog.dismiss()

                this.activity?.let {
                    // The error dialog is shown only while the fragment still has an activity to
                    // attach it to.
                    Toolbox.showErrorDialog(it, error, null, null, null, getString(R.string.ACTION_OK))

                }
            }
        )
    }

    private fun initView(pastBookings: List<PBooking>) {

        // An empty list from the server shows the empty block instead of an empty RecyclerView.
        if (pastBookings.isEmpty()) {

            showEmptyView()
        } else {

            initPastRides(pastBookings)
        }
    }

    private fun initPastRides(pastBookings: List<PBooking>) {

        // The list and the empty block share the layout, and each path removes the other's view so
        // only one is visible; the list is shown again after an empty result.
        view!!.findViewById<ConstraintLayout>(R.id.block_empty_view).remove()
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_past_bookings)
        recyclerView.show()

        // Each load sets a new layout manager and a new adapter, so the rows always reflect the
        // latest list rather than merging with the previous one.
        recyclerView.layoutManager = LinearLayoutManager(this.activity!!)

        recyclerView.adapter = PastRidesAdapter(this.activity!!,this,pastBookings)

    }

    private fun showEmptyView() {

        // The past-ride icon is tinted light grey for the empty state.
        val noPastRidesImage = Toolbox.tint(this.activity!!, R.drawable.ic_past_ride, R.color.colorLightGrey)
        val noPastRidesText = getString(R.string.TEXT_NO_PAST_RIDES)

        // Removing the list leaves only the empty block visible; initPastRides shows the list
        // again and removes the block on a later non-empty load.
        view!!.findViewById<RecyclerView>(R.id.recycler_past_bookings).remove()
        // EmptyView fills the block with the image and the text.
        EmptyView(this.activity!!, view!!.findViewById<ConstraintLayout>(R.id.block_empty_view), noPastRidesImage, noPastRidesText)

    }

}
