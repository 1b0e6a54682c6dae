/*
 * A mutable property reference bound to a MapSearchFragment that gets and sets its
 * mMarketingEventManager, the property the layout listener reads to set up the banner. Setting
 * null fails the non-null cast.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.padamvx.managers.PMarketingEventManager
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SetMarketingEventManagerMarketingEventManager(fragment: MapSearchFragment) : MutablePropertyReference0Impl(fragment, MapSearchFragment::class.java, "mMarketingEventManager", "getMMarketingEventManager()Lio/ralbetia/padamvx/managers/PMarketingEventManager;", 0) {
  override fun get(): Any? {
    return (receiver as MapSearchFragment).mMarketingEventManager
  }

  override fun set(value: Any?) {
    (receiver as MapSearchFragment).mMarketingEventManager = value as PMarketingEventManager
  }
}
