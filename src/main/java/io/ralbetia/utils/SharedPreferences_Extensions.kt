/*
 * Extensions store a string map in SharedPreferences as a Gson-written JSON object and read it
 * back with JSONObject.
 */
package io.ralbetia.utils

import android.content.SharedPreferences

import com.google.gson.Gson

import org.json.JSONObject

// Returns null when no JSON string is stored under the key.
fun SharedPreferences.getHashMap(key: String, value: HashMap<String, String>?): HashMap<String, String>? {
    val hashMap = HashMap<String, String>()
    // A value stored under the key that is not a String also gives null.
    val json = this.all[key] as? String
    json?.let {
        val jsonObject = JSONObject(json)
        jsonObject.keys().forEach { hashMap.put(it, jsonObject.getString(it)) }
        return hashMap
    }
    return null
}

fun SharedPreferences.Editor.putHashMap(key: String, value: HashMap<String, String>) {
    val json = Gson().toJson(value)
    // apply() is called here, so the write is queued asynchronously and callers need not commit.
    return this.putString(key, json)
            .apply()
}
