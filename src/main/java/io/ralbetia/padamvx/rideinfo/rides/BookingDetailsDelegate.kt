/*
 * Told which booking's details the user asked to open.
 */
package io.ralbetia.padamvx.rideinfo.rides

import io.ralbetia.models.backend.PBooking

interface BookingDetailsDelegate {
    fun onClickDetails(booking: PBooking)
}
