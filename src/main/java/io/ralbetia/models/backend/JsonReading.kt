/*
 * Shorthand readers for PModel subclasses. Each one asks read for one typed value under a key and
 * replaces a null result with a fixed default, which is why most model properties are non-null.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.read
import io.ralbetia.models.frontend.toDate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The default argument lets a caller pick its own fallback. For example, refresh_frequency falls
 * back to 30 rather than 0.
 */
internal fun PModel.int(from: JSONObject, key: String, default: Int = 0): Int = read(from, key, Int::class.java, false) ?: default
internal fun PModel.double(from: JSONObject, key: String): Double = read(from, key, Double::class.java, false) ?: 0.0
internal fun PModel.bool(from: JSONObject, key: String): Boolean = read(from, key, Boolean::class.java, false) ?: false
internal fun PModel.string(from: JSONObject, key: String): String? = read(from, key, String::class.java, false)
/**
 * A missing object yields a fresh empty JSONObject, so nested models are still built, each with
 * its own defaults.
 */
internal fun PModel.obj(from: JSONObject, key: String): JSONObject = read(from, key, JSONObject::class.java, false) ?: JSONObject()
/**
 * A missing date, or one for which toDate gives null, becomes the current time at parsing.
 */
internal fun PModel.date(from: JSONObject, key: String): Date = string(from, key)?.toDate() ?: Date()

/**
 * Builds one item per array element with make, keeping their order. Gives null when the key holds
 * no array and an empty list for an empty array. getJSONObject throws if an element is not an
 * object.
 */
internal fun <T> PModel.list(from: JSONObject, key: String, make: (JSONObject) -> T): ArrayList<T>? =
        read(from, key, JSONArray::class.java, false)?.let { array -> ArrayList((0 until array.length()).map { make(array.getJSONObject(it)) }) }
