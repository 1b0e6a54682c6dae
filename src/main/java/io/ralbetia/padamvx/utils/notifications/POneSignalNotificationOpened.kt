package io.ralbetia.padamvx.utils.notifications

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher

class POneSignalNotificationOpened : OneSignal.NotificationOpenedHandler{
    override fun notificationOpened(result: OSNotificationOpenResult?) {
    }

    /**
     * Builds a deeplink intent from the payload map and starts it through App.context.
     */
    private fun dispatch(data: HashMap<String, Any>) {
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
