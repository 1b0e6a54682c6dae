/*
 * Stand-in for the notification types of the OneSignal push SDK (com.onesignal) that the app reads, and for the
 * service a notification is handed to before it is shown. Nothing here receives a push: the caller builds the
 * notification and hands it to the app, as the device would.
 */
package com.onesignal

import android.app.Service
import android.content.Intent
import android.os.IBinder
import org.json.JSONObject

class OSNotificationPayload {
    var additionalData: JSONObject? = null
}

class OSNotification {
    var payload: OSNotificationPayload? = null
}

class OSNotificationOpenResult {
    var notification: OSNotification? = null
}

class OSNotificationReceivedResult {
    var payload: OSNotificationPayload = OSNotificationPayload()
}

abstract class NotificationExtenderService : Service() {

    /** True when the app shows or drops the notification itself, false to have it shown. */
    abstract fun onNotificationProcessing(notification: OSNotificationReceivedResult?): Boolean

    override fun onBind(intent: Intent?): IBinder? = null
}
