/*
 * Puts a single geolocation icon into a container, replacing its previous children, and passes
 * taps on it to the supplied delegate. Construction inflates the layout, sets the fixed icon
 * drawable and wires the click listener. Each tap first tries to record an analytics click and
 * then calls the delegate.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import io.ralbetia.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.utils.stringTag

class GeolocationButtonView(context: Context, parent: ViewGroup, listener: LocationButtonDelegate,
                            screenName: String? = null) {

    private val mView = LayoutInflater.from(context).inflate(R.layout.view_geolocation_button, parent, false)
    private val context = context
    private val listener: LocationButtonDelegate = listener
    private val screenName: String? = screenName

    init {
        parent.removeAllViews()
        parent.addView(mView)
        initView()
    }

    private fun initView() {
        initGeolocationIcon()
        manageOnClickGeolocationListener()
    }

    private fun initGeolocationIcon() {
        val imageView = mView.findViewById<ImageView>(R.id.imageView_locate)
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_geoloc)
        imageView.setImageDrawable(drawable)
    }

    private fun manageOnClickGeolocationListener() {
        val imageView = mView.findViewById<ImageView>(R.id.imageView_locate)
        // Tracking is tried before the delegate is told on every tap, and a skipped track never
        // blocks the callback.
        imageView.setOnClickListener { v ->
            trackClick()
            listener.onClickLocationButton()
        }
    }

    private fun trackClick() {
        // With no screen name the click goes untracked, but the listener still calls the delegate.
        // Tracking is also skipped when the analytics manager is null.
        val screenName = this.screenName ?: return
        Ralbetia.analyticsManager?.let {
            val view = mView.findViewById<ImageView>(R.id.imageView_locate)
            it.trackClic(screenName, view.stringTag())
        }
    }
}
