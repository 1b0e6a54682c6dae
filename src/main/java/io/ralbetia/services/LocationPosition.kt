/*
 * A place usable in a booking search: its kind, name, coordinates and JSON form.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PPosition
import org.json.JSONObject

interface LocationPosition {
    var type: PositionType
    val name: String
    val position: PPosition
    val json: JSONObject
}
