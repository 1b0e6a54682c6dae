/*
 * Shows a ride-rating form in a bottom sheet. The sheet layout is inflated and filled with a
 * RideToRateFormView for the given booking, and then it becomes the parent's only child.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormView

class RideToRateBottomSheetView(private val context: Context, private val rideToRateFormListener: RideToRateFormDelegate, private val bookingToRate: PBooking, parent: ViewGroup)
{
    val view: View
    /**
     * Holds the form view built in initRideToRateForm; it is null until init runs.
     */
    private var ratePastRideFormView: RideToRateFormView? = null

    init
    {
        // attachToRoot is false, so the layout gets parent-aware params but is added only after
        // the parent is cleared below.
        view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_view_ride_to_rate, parent, false)
        initView()
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView()
    {
        initRideToRateForm(bookingToRate)
    }

    private fun initRideToRateForm(booking: PBooking)
    {
        ratePastRideFormView = RideToRateFormView(context, rideToRateFormListener, booking, view.findViewById<LinearLayout>(R.id.block_rate_form))
    }
}
