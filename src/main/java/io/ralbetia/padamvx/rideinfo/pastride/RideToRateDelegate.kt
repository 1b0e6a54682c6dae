/*
 * Told by the rating form when its bars become empty or filled.
 */
package io.ralbetia.padamvx.rideinfo.pastride

interface RideToRateDelegate {
    fun onRatingsBarsAreEmpty()
    fun onRatingBarsAreFilled()
}
