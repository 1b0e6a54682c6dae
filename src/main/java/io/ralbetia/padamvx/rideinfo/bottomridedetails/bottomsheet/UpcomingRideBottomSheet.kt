/*
 * Bottom sheet for a booked ride. On creation it places the ride details view in the inner
 * content, uses that view's peek part as the peek content, adds a geolocation button and opens
 * expanded. The host pushes live changes through updateBookingInfo and updatePassengerSeatsInfo.
 * These write the passenger status into the shared booking and refresh the background and detail
 * views. showRideToRateView swaps the content for a rating form. Rating later, a sent rating, or
 * collapsing the sheet once the booking is DROPPED_OFF all report onRideDone to the host.
 * Tutorials are queued only when checkForTutorials is called.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.bottomsheet

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PassengerStatus
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsActionsDelegate
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsBottomSheetView
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormView
import io.ralbetia.padamvx.utils.BottomSheet.BottomSheetContainer
import io.ralbetia.padamvx.utils.views.GeolocationButtonView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setMargins

/**
 * Bottom sheet shown when the user has an upcoming booking
 * The bottom sheet contains the ride details, or the rate form once the ride is done
 */
class UpcomingRideBottomSheet(private val context: Context,
                              parent: ViewGroup,
                              private val booking: PBooking,
                              private val rideDetailsListener: RideDetailsActionsDelegate,
                              private val locationListener: LocationButtonDelegate)
    : BottomSheetContainer(context, parent), RideToRateFormDelegate {

    private lateinit var mRideDetailsBottomSheetView: RideDetailsBottomSheetView
    /**
     * Assigned only by showRideToRateView.
     */
    private lateinit var mRideToRateView: RideToRateFormView

    /**
     * Runs after the BottomSheetContainer constructor and after booking and both listeners are
     * assigned, all of which initView uses.
     */
    init {
        initView()
    }

    /******************** Ride to rate ********************/

    override fun onRideToRateLaterClicked() {
        rideDetailsListener.onRideDone()
    }

    override fun onSendRateSucceed(bookingRated: PBooking) {
        rideDetailsListener.onRideDone()
    }

    /******************** Listener ********************/

    override fun onBottomSheetDragging() {
        super.onBottomSheetDragging()
        // The cast throws a ClassCastException if the sheet was built with a non-Activity context.
        Toolbox.hideSoftKeyboard(context as Activity)
    }

    override fun onBottomSheetCollapsed() {
        super.onBottomSheetCollapsed()
        scrollBottomSheetContentToTop()

        // If the ride is already done, when the user collapse the bottomSheet, we hide it
        if (booking.passengerStatus == PassengerStatus.DROPPED_OFF)
            rideDetailsListener.onRideDone()
    }

    /******************** View ********************/

    private fun initView() {
        initBottomSheetContents(context, booking, rideDetailsListener)
        initDefaultBottomSheetState()
        initGeolocationButtonView()
    }

    private fun initGeolocationButtonView() {

        GeolocationButtonView(context, outerContentView as ViewGroup, locationListener)
        // The bottom margin of the outer content is set to zero after the button is attached to
        // it.
        outerContentView.setMargins(bottom = 0)
    }

    private fun initBottomSheetContents(context: Context, booking: PBooking, listener: RideDetailsActionsDelegate) {

        mRideDetailsBottomSheetView = RideDetailsBottomSheetView(context, innerCustomizableContentView as ViewGroup, booking, listener)

        // Set peek contents
        // The peek height follows this view.
        innerPeekContentView = mRideDetailsBottomSheetView.peekView
    }

    private fun initDefaultBottomSheetState() {
        // The sheet always opens fully expanded.
        expandBottomSheet()
    }

    /****************** Tutorials *****************/

    private fun initTutorials() {
        initPickupWalkTimeTutorial()
        initWaitingPickupTimeTutorial()
    }

    private fun initPickupWalkTimeTutorial() {
        val tutorialToShow = Ralbetia.tutorialManager.explainRideDetailsPickUpWalkTime(context as Activity,
                mRideDetailsBottomSheetView.view.findViewById(R.id.block_departure_info),
                context.getString(R.string.TUTORIAL_WLAKING_TIME))

        // A null result means there is nothing to queue.
        if (tutorialToShow != null)
            Ralbetia.tutorialManager.addToQueue(tutorialToShow)
    }

    private fun initWaitingPickupTimeTutorial() {
        // This tutorial is offered only while the ride info view counts down in timer mode.
        if (mRideDetailsBottomSheetView.rideDateTimeInfoView.isOnTimerMode()) {
            val tutorialToShow = Ralbetia.tutorialManager.explainWaitingPickUp(context as Activity,
                    mRideDetailsBottomSheetView.view.findViewById(R.id.block_ride_info),
                    context.getString(R.string.TUTORIAL_WAITING_FOR_PICKUP))

            if (tutorialToShow != null)
                Ralbetia.tutorialManager.addToQueue(tutorialToShow)
        }
    }

    private fun initRideToRateView(context: Context, listener: RideToRateFormDelegate, bookingToRate: PBooking) {
        mRideToRateView = RideToRateFormView(context, listener, bookingToRate, innerContentView as ViewGroup)
    }

    /******************** Helper ********************/

    private fun updateBottomSheetBackground(status: PassengerStatus) {

        // Only ONBOARD gets the dark background. Every other status, DROPPED_OFF included, uses
        // the regular one.
        val background = when (status) {
            PassengerStatus.ONBOARD -> ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet_dark)
            else -> ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet)
        }

        innerContentView.background = background
    }

    /**
     * Check if we should add views in Queue for tutorials
     */
    fun checkForTutorials() {
        initTutorials()
    }

    /******************** Bind Object ********************/

    /**
     * Update info over (pickup or dropoff times, ride status ...)
     */
    fun updateBookingInfo(bookingInfo: PCurrentBookingInfo) {
        // Mutates the same PBooking the constructor received, so onBottomSheetCollapsed sees the
        // latest status.
        booking.passengerStatus = bookingInfo.passengerStatus

        // Update ride details background bottomSheet
        updateBottomSheetBackground(bookingInfo.passengerStatus)

        // Update top info view
        mRideDetailsBottomSheetView.updateTopInfoView(bookingInfo)

        // Update map
        mRideDetailsBottomSheetView.updateTripMapInfo(bookingInfo.tripMap)
    }

    fun updatePassengerSeatsInfo(booking: PBooking) {
        // Only the seat count is taken from the argument. The stored booking is not replaced.
        mRideDetailsBottomSheetView.updatePassengerTag(booking.requestedSeats)
    }

    fun showRideToRateView() {
        // Forced expanded so the rating form is visible. The inner content is then cleared and
        // reset to the regular background, which may have been dark while ONBOARD.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        (innerContentView as ViewGroup).removeAllViews()
        (innerContentView as ViewGroup).background = ContextCompat.getDrawable(context, R.drawable.ralbetia_bottom_sheet)
        initRideToRateView(context, this, booking)
        // Set after the form is built, so a later collapse calls onRideDone even if no live update
        // has reported the drop-off.
        booking.passengerStatus = PassengerStatus.DROPPED_OFF
    }
}
