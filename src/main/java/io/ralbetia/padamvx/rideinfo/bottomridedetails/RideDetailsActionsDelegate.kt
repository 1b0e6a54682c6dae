/*
 * Callback contract through which the ride details bottom sheet reports taps on places, stops,
 * assistance and trip duration, and signals that a finished ride should be dismissed.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.services.LocationPosition

interface RideDetailsActionsDelegate {
    fun onClickDeparture(departure: LocationPosition)
    fun onClickDestination(destination: LocationPosition)
    fun onClickPickup(pickup: PNode)
    fun onClickDropoff(dropoff: PNode)
    fun onClickAssistanceButton(bookingInfo: PBooking)
    fun onClickTripDuration(booking: PBooking)
    fun onClickGoToPickup(pickup: PNode, fieldTag: String)
    /**
     * UpcomingRideBottomSheet calls this when rating is postponed or sent, and when the sheet
     * collapses after drop-off.
     */
    fun onRideDone()
}
