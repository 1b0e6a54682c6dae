/*
 * Server-wide settings read from JSON: user settings, the contact link, and which feedback ratings
 * are switched on. Each block is built from an empty object when it is missing, so every switch is
 * then off.
 */
package io.ralbetia.models.backend.parameters

import io.ralbetia.models.backend.bool
import io.ralbetia.models.backend.obj
import io.ralbetia.models.backend.string
import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PServerParameters(json: JSONObject = JSONObject()) : PModel(json) {
    val userSettings = UserSettings(obj(json, "user_settings"))
    val contact = Contact(obj(json, "contact"))
    val feedback = Feedback(obj(json, "feedback"))

    /**
     * A feature switch that is off when is_enable is missing. It is open so that territory
     * features such as OnBoard can extend it.
     */
    open class Feature(json: JSONObject = JSONObject()) : PModel(json) {
        val isEnable: Boolean = bool(json, "is_enable")
    }

    class UserSettings(json: JSONObject) : PModel(json) {
        val privateLastName = Feature(obj(json, "private_last_name"))
    }

    class Contact(json: JSONObject) : PModel(json) {
        val cvgUrl: String = string(json, "cvg_url") ?: ""
    }

    /**
     * These two switches are passed to PBooking.isRated by the home page to decide whether a
     * booking still needs rating.
     */
    class Feedback(json: JSONObject) : PModel(json) {
        val rateRide = Feature(obj(json, "rate_ride"))
        val rateDriver = Feature(obj(json, "rate_driver"))
    }
}
