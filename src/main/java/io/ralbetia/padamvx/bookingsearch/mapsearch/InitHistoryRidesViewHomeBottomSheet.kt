/*
 * A mutable property reference bound to a MapSearchFragment that reads and writes its
 * mHomeBottomSheet. Unlike the mapDelegate references, the setter casts to a nullable
 * HomeBottomSheet, so null can be stored.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.HomeBottomSheet
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InitHistoryRidesViewHomeBottomSheet(fragment: MapSearchFragment) : MutablePropertyReference0Impl(fragment, MapSearchFragment::class.java, "mHomeBottomSheet", "getMHomeBottomSheet()Lio/ralbetia/padamvx/bookingsearch/mapsearch/initialsearch/bottomhistory/bottomsheet/HomeBottomSheet;", 0) {
  override fun get(): Any? {
    return (receiver as MapSearchFragment).mHomeBottomSheet
  }

  override fun set(value: Any?) {
    (receiver as MapSearchFragment).mHomeBottomSheet = value as HomeBottomSheet?
  }
}
