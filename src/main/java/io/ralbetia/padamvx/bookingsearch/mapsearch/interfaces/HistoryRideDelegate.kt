/*
 * One callback taking a ride history, its row position and a field tag.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces

import io.ralbetia.models.backend.PRideHistory

interface HistoryRideDelegate {
    fun onClickGo(history: PRideHistory, position: Int, fieldTag: String)
}
