/*
 * Declares one callback without arguments, for implementers to receive location button clicks.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

interface LocationButtonDelegate {
    fun onClickLocationButton()
}
