/*
 * The kinds of marker the map tells apart, one per role.
 */
package io.ralbetia.padamvx.utils.map

enum class MarkerType {
    DEPARTURE, ARRIVAL, PICKUP, DROPOFF, BUS, NODE, INTERMEDIATE_STOP, SELECTED_NODE
}
