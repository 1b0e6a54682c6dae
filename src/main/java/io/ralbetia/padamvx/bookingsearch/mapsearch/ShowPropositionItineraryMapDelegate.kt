/*
 * A mutable property reference bound to a MapSearchFragment that gets and sets its mapDelegate.
 * The setter's cast to a non-null MapActions rejects null values.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShowPropositionItineraryMapDelegate(fragment: MapSearchFragment) : MutablePropertyReference0Impl(fragment, MapSearchFragment::class.java, "mapDelegate", "getMapDelegate()Lio/ralbetia/padamvx/utils/map/interfaces/MapActions;", 0) {
  override fun get(): Any? {
    return (receiver as MapSearchFragment).mapDelegate
  }

  override fun set(value: Any?) {
    (receiver as MapSearchFragment).mapDelegate = value as MapActions
  }
}
