/*
 * Callbacks the ride rating form sends its host; two of the four have empty defaults.
 */
package io.ralbetia.padamvx.rideinfo.pastride.rateform

import io.ralbetia.models.backend.PBooking

interface RideToRateFormDelegate {

    fun onRideToRateLaterClicked()

    fun onSendRateClicked() {}

    fun onRideToRateDragDown() {}

    fun onSendRateSucceed(bookingRated: PBooking)
}
