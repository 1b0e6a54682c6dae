// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps); see GoogleMap.kt. The parameter is
// nullable as in the older API that the app's list rows implement; the stand-in always passes a map.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
