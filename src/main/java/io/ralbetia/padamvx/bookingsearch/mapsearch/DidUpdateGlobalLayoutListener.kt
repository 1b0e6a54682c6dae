/*
 * Selects one proposition in the ride propositions view at the next global layout pass, then
 * unregisters itself so the selection runs only once per registration.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.view.ViewTreeObserver
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView

internal class DidUpdateGlobalLayoutListener(private val proposition: PProposition, private val observer: ViewTreeObserver, private val ridePropositionView: RidePropositionsView) : ViewTreeObserver.OnGlobalLayoutListener {

  override fun onGlobalLayout() {

    ridePropositionView
        .selectProposition(proposition)
    observer.removeOnGlobalLayoutListener(this)
  }
}
