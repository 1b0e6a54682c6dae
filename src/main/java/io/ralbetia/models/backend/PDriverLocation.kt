/*
 * The driver's coordinates read from JSON; each missing one reads as 0.0.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PDriverLocation(json: JSONObject) : PModel(json) {
    val latitude: Double = double(json, "latitude")
    val longitude: Double = double(json, "longitude")
}
