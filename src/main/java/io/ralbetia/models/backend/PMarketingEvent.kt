/*
 * A marketing event read from JSON: its notification and action kinds, the action URL, short and
 * long texts, and image URLs.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import org.json.JSONArray
import org.json.JSONObject

class PMarketingEvent(json: JSONObject) : PModel(json) {
    val id: Int = int(json, "id")
    /**
     * valueOf throws for a kind name not in EventType; only a missing one gives INFORMATION.
     */
    val notificationType: EventType = string(json, "notification_type")?.let { EventType.valueOf(it) } ?: EventType.INFORMATION
    /**
     * The same rule applies with ActionType, which falls back to NONE.
     */
    val actionType: ActionType = string(json, "action_type")?.let { ActionType.valueOf(it) } ?: ActionType.NONE
    val actionUrl: String? = string(json, "action_url")
    val shortTitle: String = string(json, "short_title") ?: ""
    val shortText: String = string(json, "short_text") ?: ""
    val shortImageUrl: String? = string(json, "short_image_url")
    val longTitle: String? = string(json, "long_title")
    val longText: String? = string(json, "long_text")
    /**
     * Null when no array is given; otherwise each element is read with getString, in order.
     */
    val imageUrls: ArrayList<String>? = read(json, "image_urls", JSONArray::class.java, false)
            ?.let { array -> ArrayList((0 until array.length()).map { array.getString(it) }) }
}
