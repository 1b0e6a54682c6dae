package io.ralbetia.padamvx.utils.notifications

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher

class POneSignalNotificationOpened : OneSignal.NotificationOpenedHandler{
    /**
     * Opens the page named by the payload's "view" key, with the other payload values (but the
     * category) as its deeplink data; without a "view" the app just starts over.
     */
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val payload = result?.notification?.payload?.additionalData
        val data = HashMap<String, Any?>()
        payload?.keys()?.forEach { key ->
            if (key != KEY_NOTIFICATION_PATH && key != KEY_NOTIFICATION_CATEGORY) data[key] = payload.optString(key)
        }
        val path = payload?.optString(KEY_NOTIFICATION_PATH).orEmpty()
        dispatch(if (path.isEmpty()) HashMap() else hashMapOf<String, Any?>(
            DeeplinkDispatcher.EXTRA_DEEPLINK_PATH to path,
            DeeplinkDispatcher.EXTRA_DEEPLINK_DATA to data))
    }

    /**
     * Builds a deeplink intent from the payload map and starts it through App.context.
     */
    private fun dispatch(data: HashMap<String, Any?>) {
        val intent = DeeplinkDispatcher.generateDeeplinkIntent(App.context, data)
        App.context.startActivity(intent)
    }

    /**
     * Payload keys for the notification category and the target view.
     */
    companion object {
        private const val KEY_NOTIFICATION_CATEGORY = "category"
        private const val KEY_NOTIFICATION_PATH = "view"
    }
}
