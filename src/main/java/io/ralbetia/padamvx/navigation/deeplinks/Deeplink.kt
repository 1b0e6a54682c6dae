/*
 * Each value pairs a path string with the names of the parameters that path carries.
 * RESET_PASSWORD, for example, pairs "userzone/reset-password" with the single key "token".
 */
package io.ralbetia.padamvx.navigation.deeplinks

/**
 * Both properties are var, so a value's path and key list can be changed at runtime and the change
 * is seen by every user of that constant.
 */
enum class Deeplink (var path: String, var paramList: ArrayList<String>? = null) {
    RESET_PASSWORD("userzone/reset-password", arrayListOf("token")),
    HOME(
        "home",
        arrayListOf(
            "departure_address",
            "destination_address",
            "departure_latitude",
            "departure_longitude",
            "destination_latitude",
            "destination_longitude",
            "requested_seats",
            "requested_departure_time",
            "requested_arrival_time",
            "departure_display_name",
            "arrival_display_name",
            "request_id",
            "proposition_id",
        )
    ),
    RIDE_DETAILS("ride_details", arrayListOf("request_id", "proposition_id")),
    /**
     * BOOKING and RESERVATION carry the same two keys, listed in opposite order.
     */
    BOOKING("booking", arrayListOf("booking_id", "reservation_id")),
    RESERVATION("reservation", arrayListOf("reservation_id", "booking_id"))
}
