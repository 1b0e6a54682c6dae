package io.ralbetia.padamvx.utils.formular

import org.json.JSONObject

/**
 * Returns error content for the given form key if present.
 * Returns null if none.
 */
fun Formular.getError(json: JSONObject, key: String): String? {
    // Expects each key to map to an array of messages and returns only the first one. A key mapped
    // to something other than an array, or to an empty array, throws JSONException.
    return if (json.has(key)) {
        val errors = json.getJSONArray(key)
        errors.getString(0)
    } else { null }
}

/**
 * Clears the error text of every item of the form.
 */
fun Formular.clearAllFormErrorContent() {
    for(item in this.items) {
        item.errorText = null
    }
}
