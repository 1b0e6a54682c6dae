/*
 * A place, either read from JSON or built in code, that serves as its own LocationPosition. Its
 * json getter writes every field back out.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import org.json.JSONObject

class PPosition(json: JSONObject = JSONObject()) : PModel(json), LocationPosition {
    var latitude: Double = double(json, "latitude")
    var longitude: Double = double(json, "longitude")
    var address: String = string(json, "address") ?: ""
    override var name: String = string(json, "name") ?: ""
    var placeId: String? = string(json, "place_id")
    /**
     * valueOf throws on an unknown name; a missing one gives MAP.
     */
    override var type: PositionType = string(json, "position_type")?.let { PositionType.valueOf(it) } ?: PositionType.MAP
    override val position: PPosition get() = this

    /**
     * Starts from an empty JSON, so every field holds its default before type and name are set.
     */
    constructor(type: PositionType, name: String) : this() {
        this.type = type
        this.name = name
    }

    /**
     * A null address is stored as an empty string, the same as on the JSON path.
     */
    constructor(type: PositionType, name: String, address: String?, latitude: Double, longitude: Double) : this(type, name) {
        this.address = address ?: ""
        this.latitude = latitude
        this.longitude = longitude
    }

    /**
     * False both for a null id and for an empty one.
     */
    fun hasPlaceId(): Boolean = !placeId.isNullOrEmpty()

    /**
     * Built fresh from the fields, so later changes to the vars show up here. A null placeId is
     * left out, because JSONObject.put with a null value removes the key.
     */
    override val json: JSONObject
        get() = JSONObject().put("latitude", latitude).put("longitude", longitude).put("address", address)
                .put("name", name).put("place_id", placeId).put("position_type", type.name)
}
