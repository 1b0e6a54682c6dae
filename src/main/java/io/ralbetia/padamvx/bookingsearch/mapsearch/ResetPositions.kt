/*
 * Runs the booking search service's position reset on the main dispatcher and suspends until it
 * returns.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.Ralbetia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetPositions() {
  withContext(Dispatchers.Main) {
    Ralbetia.bookingSearchService.resetPositions()
  }
}
