// Stand-in for com.google.android.gms.maps.SupportMapFragment and MapView; see GoogleMap.kt. They show a plain view.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** As on a device, the callback runs later on the main thread. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val ready = map ?: GoogleMap(requireContext()) { view }.also { map = it }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(ready) }
    }
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    /** The map exists once onCreate has run; getMapAsync callbacks given before wait for it. */
    fun onCreate(savedInstanceState: Bundle?) {
        if (map == null) map = GoogleMap(context) { this }
        waiting.forEach { getMapAsync(it) }
        waiting.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val ready = map ?: return run { waiting += callback }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(ready) }
    }
}
