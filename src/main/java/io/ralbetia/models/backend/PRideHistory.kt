/*
 * A past trip reduced to its origin and destination, as the home page's history lists them.
 */
package io.ralbetia.models.backend

import io.ralbetia.services.LocationPosition

class PRideHistory(val origin: LocationPosition, val destination: LocationPosition)
