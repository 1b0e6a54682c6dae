/*
 * Callbacks for taps on an input field, calendar and seat selection, passed through
 * HomeBottomSheet to InitialSearchView.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

interface InputDelegate {
    fun onClickInput(input: String? = null, isFromInput: Boolean = false)
    fun onClickCalendar()
    fun onClickSeats()
}
