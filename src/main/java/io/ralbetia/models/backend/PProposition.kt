/*
 * One ride offered by a search, read from JSON: id, price, pickup and dropoff times, walking
 * times, trip duration and the two stops.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import org.json.JSONObject
import java.util.Date

class PProposition(json: JSONObject = JSONObject()) : PModel(json) {
    val id: Int = int(json, "id")
    val price: Double = double(json, "price")
    /**
     * A missing time falls back to the moment of parsing.
     */
    val pickupTime: Date = date(json, "pickup_time")
    val dropoffTime: Date = date(json, "dropoff_time")
    val pickupWalkingTime: Int = int(json, "pickup_walking_time")
    val dropoffWalkingTime: Int = int(json, "dropoff_walking_time")
    val tripDuration: Int = int(json, "trip_duration")
    val pickupNode: PNode = PNode(obj(json, "pickup_node"))
    val dropoffNode: PNode = PNode(obj(json, "dropoff_node"))
}
