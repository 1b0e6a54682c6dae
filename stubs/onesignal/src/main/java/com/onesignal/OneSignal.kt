/*
 * Stand-in for the OneSignal push SDK (com.onesignal): the members the app calls. OneSignal needs its own servers
 * and a registered device, which can't be had here. The tags, email and subscription the app sets are kept in the
 * app's own storage and the tags are given back; it pushes nothing. A notification is handed to the handlers the
 * app registers here, and to the app's NotificationExtenderService, by the caller, as the device would.
 */
package com.onesignal

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

object OneSignal {

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult?)
    }

    interface NotificationReceivedHandler {
        fun notificationReceived(notification: OSNotification?)
    }

    interface GetTagsHandler {
        fun tagsAvailable(tags: JSONObject)
    }

    class Builder internal constructor(private val context: Context) {
        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler) = apply { notificationOpenedHandler = handler }

        fun setNotificationReceivedHandler(handler: NotificationReceivedHandler) = apply { notificationReceivedHandler = handler }

        fun init() {
            storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)
        }
    }

    private const val STORAGE_NAME = "onesignal"
    private const val KEY_TAGS = "tags"
    private const val KEY_EMAIL = "email"
    private const val KEY_SUBSCRIPTION = "subscription"

    private lateinit var storage: SharedPreferences

    /** The handlers the app registers, for the caller that hands a notification to the app. */
    var notificationOpenedHandler: NotificationOpenedHandler? = null
        private set
    var notificationReceivedHandler: NotificationReceivedHandler? = null
        private set

    fun startInit(context: Context) = Builder(context)

    fun sendTag(key: String, value: String?) = saveTags(tags().put(key, value))

    fun deleteTag(key: String) = saveTags(tags().apply { remove(key) })

    fun setEmail(email: String?) = storage.edit().putString(KEY_EMAIL, email).apply()

    fun setSubscription(enable: Boolean) = storage.edit().putBoolean(KEY_SUBSCRIPTION, enable).apply()

    /** Answers on another thread, as the SDK does. */
    fun getTags(handler: GetTagsHandler) {
        val tags = tags()
        Thread { handler.tagsAvailable(tags) }.start()
    }

    private fun tags() = JSONObject(storage.getString(KEY_TAGS, null) ?: "{}")

    private fun saveTags(tags: JSONObject) = storage.edit().putString(KEY_TAGS, tags.toString()).apply()
}
