/*
 * Decides for each incoming OneSignal push whether it counts as handled. In OneSignal's
 * NotificationExtenderService, a true result stops the default display. Here that happens only
 * when the payload's "category" equals "pickup", with case ignored.
 */
package io.ralbetia.padamvx.utils.notifications

import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult

import org.json.JSONObject

/**
 * Customize push notifications
 */
class PNotificationExtenderService : NotificationExtenderService() {


    override fun onNotificationProcessing(notification: OSNotificationReceivedResult?): Boolean {
        return when{
            // The argument is force-unwrapped, so a null notification throws.
            isPickupCategory(notification!!.payload.additionalData) -> {
                true
            }

            else -> false
        }
    }

    /**
     * Null additionalData fails the takeIf check and gives false. Case is ignored, so "PICKUP"
     * also matches.
     */
    private fun isPickupCategory(notificationData: JSONObject?) = notificationData.takeIf { notifData -> VALUE_PICKUP_NOTIFICATION.equals(notifData?.optString(KEY_NOTIFICATION_CATEGORY), true) }
            ?.let { true } ?: false

    companion object {
        private const val VALUE_PICKUP_NOTIFICATION = "pickup"
        private const val KEY_NOTIFICATION_CATEGORY = "category"
    }
}
