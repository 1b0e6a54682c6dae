/*
 * A mutable property reference bound to a MapSearchFragment for its mNodesInMapManager. The setter
 * casts to a non-null NodesInMapManager, so assigning null throws a cast exception.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.padamvx.utils.map.NodesInMapManager
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class RetrieveNodesFromApiNodesInMapManager(fragment: MapSearchFragment) : MutablePropertyReference0Impl(fragment, MapSearchFragment::class.java, "mNodesInMapManager", "getMNodesInMapManager()Lio/ralbetia/padamvx/utils/map/NodesInMapManager;", 0) {
  override fun get(): Any? {
    return (receiver as MapSearchFragment).mNodesInMapManager
  }

  override fun set(value: Any?) {
    (receiver as MapSearchFragment).mNodesInMapManager = value as NodesInMapManager
  }
}
