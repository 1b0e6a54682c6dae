/*
 * Receives a rating bar's new value together with its field id.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

interface RateFieldDelegate {
    fun onRatingBarChange(newValue: Float, fieldId: String)
}
