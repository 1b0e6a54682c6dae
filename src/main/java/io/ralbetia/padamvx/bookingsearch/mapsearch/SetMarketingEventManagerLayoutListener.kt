/*
 * Waits for the fragment's next global layout and unregisters itself. It then passes the banner
 * container and the fragment's screen name to the fragment's marketing event manager.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.padamvx.R

class SetMarketingEventManagerLayoutListener(private val view: View,
                                             private val observer: ViewTreeObserver,
                                             private val fragment: MapSearchFragment) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    // A dead observer can no longer remove listeners, so the view's current observer is used
    // instead.
    if (observer.isAlive) {
      observer.removeOnGlobalLayoutListener(this)
    } else {
      view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
    // The banner is set up whichever observer the listener was removed from.
    val marketingEventManger = fragment.mMarketingEventManager
    val layout = fragment.view!!.findViewById<ConstraintLayout>(R.id.view_banner)
    marketingEventManger
        .set(layout, fragment.SCREEN_NAME)
  }
}
