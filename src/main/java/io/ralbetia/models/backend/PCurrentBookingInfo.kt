/*
 * Live state of the current booking read from JSON: refresh period, extra seats, passenger status,
 * trip stops, driver position and pickup timing.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import org.json.JSONObject
import java.util.Date

class PCurrentBookingInfo(json: JSONObject) : PModel(json) {
    /**
     * Falls back to 30 when the server sends no frequency.
     */
    val refreshFrequency: Int = int(json, "refresh_frequency", 30)
    val accessExtraSeat: PExtraSeat = PExtraSeat(obj(json, "access_extra_seat"))
    /**
     * An unknown status name makes valueOf throw; only a missing one gives WAITING.
     */
    val passengerStatus: PassengerStatus = string(json, "passenger_status")?.let { PassengerStatus.valueOf(it) } ?: PassengerStatus.WAITING
    /**
     * Null when no trip_map array is present.
     */
    val tripMap: ArrayList<PNode>? = list(json, "trip_map") { PNode(it) }
    val driverLocation: PDriverLocation? = read(json, "driver_location", JSONObject::class.java, false)?.let { PDriverLocation(it) }
    val pickupWaitingTime: Int = int(json, "pickup_waiting_time")
    val pickupTime: Date = date(json, "pickup_time")
}
