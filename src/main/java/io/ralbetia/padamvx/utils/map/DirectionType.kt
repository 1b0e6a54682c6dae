/*
 * Which walking leg a direction is for: from geolocation, departure or arrival.
 */
package io.ralbetia.padamvx.utils.map

enum class DirectionType {
    WALK_FROM_GEOLOCATION, WALK_DEPARTURE, WALK_ARRIVAL
}
