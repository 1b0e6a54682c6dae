/*
 * Implements OneSignal's notification-received handler with an empty body, so nothing happens on
 * receipt.
 */
package io.ralbetia.padamvx.utils.notifications

import com.onesignal.OSNotification
import com.onesignal.OneSignal

class POneSignalNotificationReceived : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification?) { }
}
