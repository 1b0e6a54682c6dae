/*
 * Callback a proposition card uses to report that it was tapped.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

interface PropositionItemDelegate {
    fun propositionItemSelected(selectedItem: RidePropositionVH)
}
