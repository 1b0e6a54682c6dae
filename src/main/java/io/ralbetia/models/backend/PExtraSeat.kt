/*
 * Requested accessible seats. The value is -1 when the JSON gives none, which keeps absent apart
 * from zero.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import org.json.JSONObject

class PExtraSeat(json: JSONObject = JSONObject()) : PModel(json) {
    var requestedAccessSeats: Int = int(json, "requested_access_seats", -1)
}
