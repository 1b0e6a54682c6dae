/*
 * Reports a ride info update: success, or an error with its code.
 */
package io.ralbetia.services

interface PRideInfoServiceDelegate {
    fun didUpdateRideInfo()
    fun didFailedUpdate(error: String, code: Int)
}
