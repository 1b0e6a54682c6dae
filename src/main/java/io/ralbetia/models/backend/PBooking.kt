/*
 * A booking parsed from JSON: status, seats, positions, stops, times and optional passenger
 * feedback, plus the checks that tell whether it has been rated. It crosses a Parcel as its JSON
 * text.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import org.json.JSONObject
import java.util.Date

class PBooking(json: JSONObject = JSONObject()) : PModel(json), Parcelable {
    val id: Int = int(json, "id")
    /**
     * valueOf throws on a status name that PassengerStatus lacks; only an absent status falls back
     * to WAITING.
     */
    var passengerStatus: PassengerStatus = string(json, "passenger_status")?.let { PassengerStatus.valueOf(it) } ?: PassengerStatus.WAITING
    val requestedSeats: Int = int(json, "requested_seats")
    val standardSeat: Int = int(json, "standard_seat")
    var accessExtraSeat: PExtraSeat = PExtraSeat(obj(json, "access_extra_seat"))
    val departurePosition: PPosition = PPosition(obj(json, "departure_position"))
    val destinationPosition: PPosition = PPosition(obj(json, "destination_position"))
    val pickupNode: PNode = PNode(obj(json, "pickup_node"))
    val dropoffNode: PNode = PNode(obj(json, "dropoff_node"))
    val pickupTime: Date = date(json, "pickup_time")
    val dropoffTime: Date = date(json, "dropoff_time")
    /**
     * Null when there is no feedback object, and then both rated checks below give false.
     */
    val userFeedback: UserFeedback? = read(json, "user_feedback", JSONObject::class.java, false)?.let { UserFeedback(it) }

    /**
     * A rating counts only when it is above zero, so a zero or missing rating means not rated.
     */
    val isRideRated: Boolean get() = (userFeedback?.serviceRating ?: 0) > 0
    val isDriverRated: Boolean get() = (userFeedback?.driverRating ?: 0) > 0

    /**
     * True only when feedback exists and its reason is non-empty.
     */
    fun hasCancelledReason(): Boolean = !userFeedback?.cancellationReason.isNullOrEmpty()

    /**
     * Rated when every enabled rating has been given.
     */
    fun isRated(driverEnabled: Boolean, rideEnabled: Boolean): Boolean =
            (!driverEnabled || isDriverRated) && (!rideEnabled || isRideRated)

    /**
     * The passenger's feedback on the booking: missing texts become empty strings and missing
     * ratings become 0.
     */
    class UserFeedback(json: JSONObject) : PModel(json) {
        var cancellationReason: String = string(json, "cancellation_reason") ?: ""
        var comment: String = string(json, "comment") ?: ""
        val serviceRating: Int = int(json, "service_rating")
        val driverRating: Int = int(json, "driver_rating")
    }

    /**
     * Only the JSON text is written; createFromParcel parses it back into a new booking.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(json.toString())
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PBooking> {
        /**
         * A null string gives an empty object, so the booking comes back with every default.
         */
        override fun createFromParcel(source: Parcel): PBooking = PBooking(JSONObject(source.readString() ?: "{}"))
        override fun newArray(size: Int): Array<PBooking?> = arrayOfNulls(size)
    }
}
