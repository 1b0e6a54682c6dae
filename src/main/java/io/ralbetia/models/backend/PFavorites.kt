/*
 * The user's home and office favourites. Each is null when absent; otherwise it is a position
 * tagged FAVORITE.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import io.ralbetia.services.PositionType
import org.json.JSONObject

class PFavorites(json: JSONObject = JSONObject()) : PModel(json) {
    var home: PPosition? = position(json, "home")
    var office: PPosition? = position(json, "office")

    /**
     * apply overrides whatever position_type the JSON held with FAVORITE.
     */
    private fun position(json: JSONObject, key: String) =
            read(json, key, JSONObject::class.java, false)?.let { PPosition(it).apply { type = PositionType.FAVORITE } }
}
