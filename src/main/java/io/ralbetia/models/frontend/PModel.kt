/*
 * Provides a Serializable base for JSON-backed models plus helpers. read pulls one typed value out
 * of a JSON object and logs failures on the model, and toDate turns a timestamp string into a
 * Date.
 */
package io.ralbetia.models.frontend

import java.util.Date

import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * Base of the models read from JSON. The JSON is kept as text so that the models stay Serializable.
 */
open class PModel(json: JSONObject = JSONObject()) : Serializable {
    /**
     * Only the text is stored, and json reparses it on every access, so edits made to a returned
     * object are not kept.
     */
    private var jsonText: String = json.toString()
    open val json: JSONObject get() = JSONObject(jsonText)
    val errorOnReadable: MutableMap<String, String> = HashMap()
}

inline fun <reified T> PModel.read(fromJSON: JSONObject, key: String, type: Class<T>, isRequired: Boolean = true): T? {
    try {
        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // returns null without logging.
        if (!fromJSON.isNull(key)) {
            return when (type) {
                Int::class.java -> fromJSON.getInt(key) as T
                Long::class.java -> fromJSON.getLong(key) as T
                Double::class.java -> fromJSON.getDouble(key) as T
                Float::class.java -> fromJSON.getDouble(key).toFloat() as T
                String::class.java -> fromJSON.getString(key) as T
                Boolean::class.java -> fromJSON.getBoolean(key) as T
                JSONObject::class.java -> fromJSON.getJSONObject(key) as T
                JSONArray::class.java -> fromJSON.getJSONArray(key) as T
                else -> null
            }!!
        }
    } catch (ex: JSONException) {
        // A value of the wrong type lands here, and only required keys get the message recorded
        // under their name.
        if (isRequired) {
            errorOnReadable[key] = ex.toString()
        }
    }

    return null
}

operator fun PModel.invoke(): PModel {
    return this
}

fun String.toDate(): Date {
    return if (isNotEmpty()) DateTime(this).toDate() else Date()
}
