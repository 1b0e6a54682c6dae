/*
 * A stop of the network read from JSON and usable as a LocationPosition. Its coordinates and
 * address are packed into a NODE PPosition, and two stops count as equal when their ids match.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import org.json.JSONObject

class PNode(json: JSONObject = JSONObject()) : PModel(json), LocationPosition {
    val id: Int = int(json, "id")
    override val name: String = string(json, "name") ?: ""
    /**
     * Built with the PPosition constructor rather than from JSON, so its type is NODE and a
     * missing address becomes an empty string.
     */
    override val position: PPosition = PPosition(PositionType.NODE, name, string(json, "address"), double(json, "latitude"), double(json, "longitude"))
    override var type: PositionType = PositionType.NODE

    /**
     * Rebuilt on every read from the current fields, so the var type appears as position_type.
     */
    override val json: JSONObject
        get() = JSONObject().put("id", id).put("name", name).put("latitude", position.latitude)
                .put("longitude", position.longitude).put("address", position.address).put("position_type", type.name)

    /**
     * Only the id counts: two nodes with the same id but different names are equal, and hashCode
     * follows the id.
     */
    override fun equals(other: Any?): Boolean = other is PNode && other.id == id
    override fun hashCode(): Int = id
}
