/*
 * Mirrors login state into OneSignal tags: a first login writes the three notification-preference
 * tags, each login writes the customer's id, email and territory plus app and device details, and
 * logout turns the subscription off and deletes the customer tags. The companion functions need no
 * instance. getUserNotificationSettings reads two preference tags back and delivers them through a
 * Handler, which is the main thread by default.
 */
package io.ralbetia.padamvx.managers

import android.os.Handler
import android.os.Looper
import com.onesignal.OneSignal
import io.ralbetia.Ralbetia
import io.ralbetia.interfaces.LoginListenerDelegate
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.frontend.PUser
import org.json.JSONObject

class POneSignalManager : LoginListenerDelegate {

    override fun onUserFirstLogIn(optInMarket: Boolean) {
        sendDefaultTags(optInMarket)
    }

    /**
     * The user must be a PCustomer; any other PUser makes the cast throw before any tag is sent.
     */
    override fun onUserLoggedIn(user: PUser) {
        sendUserData(user as PCustomer)
        sendAppData()
    }

    override fun onUserLoggedOut() {
        removeData()
    }

    /**
     * The general announcement and service tags are always set to "1". Only the promotion tag
     * follows the opt-in, so false gives "0".
     */
    private fun sendDefaultTags(optInMarket: Boolean) {
        val optInMarketValue = if (optInMarket) "1" else "0"
        OneSignal.sendTag(ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS, "1")
        OneSignal.sendTag(ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS, "1")
        OneSignal.sendTag(ONE_SIGNAL_TAG_PROMOTION_NOTIFICATIONS, optInMarketValue)
    }

    private fun sendUserData(customer: PCustomer) {
        OneSignal.setEmail(customer.email)
        OneSignal.sendTag(KEY_ONE_SIGNAL_ID, customer.id.toString())
        OneSignal.sendTag(KEY_ONE_SIGNAL_EMAIL, customer.email)
        OneSignal.sendTag(KEY_ONE_SIGNAL_TERRITORY, customer.territoryKey)
        getUserNotificationSettings { _, _ -> }
    }

    private fun sendAppData() {
        OneSignal.sendTag(KEY_ONE_SIGNAL_RELEASE_VERSION, Ralbetia.getAppVersion())
        OneSignal.sendTag(KEY_ONE_SIGNAL_DEVICE_MODEL, android.os.Build.MODEL)
        OneSignal.sendTag(KEY_ONE_SIGNAL_DEVICE_MANUFACTURER, android.os.Build.MANUFACTURER)
        OneSignal.sendTag(KEY_ONE_SIGNAL_OS_VERSION, android.os.Build.VERSION.RELEASE)
    }

    /**
     * Only the id, email and territory tags are deleted; the release, device and OS tags stay in
     * place.
     */
    private fun removeData() {
        OneSignal.setSubscription(false)
        OneSignal.deleteTag(KEY_ONE_SIGNAL_ID)
        OneSignal.deleteTag(KEY_ONE_SIGNAL_EMAIL)
        OneSignal.deleteTag(KEY_ONE_SIGNAL_TERRITORY)
    }

    companion object {

        const val ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS = "GeneralAnnouncementsNotifications"
        const val ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS = "ServiceNotifications"
        const val ONE_SIGNAL_TAG_PROMOTION_NOTIFICATIONS = "PromotionNotifications"

        private const val KEY_ONE_SIGNAL_ID = "id"
        private const val KEY_ONE_SIGNAL_EMAIL = "email"
        private const val KEY_ONE_SIGNAL_TERRITORY = "territory"
        private const val KEY_ONE_SIGNAL_RELEASE_VERSION = "releaseVersion"

        private const val KEY_ONE_SIGNAL_DEVICE_MODEL = "deviceModel"
        private const val KEY_ONE_SIGNAL_DEVICE_MANUFACTURER = "deviceManufacturer"
        private const val KEY_ONE_SIGNAL_OS_VERSION = "OSVersion"

        /**
         * Writes "1" or "0", the same encoding that isEnabled reads back.
         */
        fun sendNotificationSetting(key: String, enabled: Boolean) {
            OneSignal.sendTag(key, if (enabled) "1" else "0")
        }

        fun getUserNotificationSettings(handler: Handler = Handler(Looper.getMainLooper()),
                                        success: (pushEnabled: Boolean, emailEnabled: Boolean) -> Unit) {

            // A missing tag counts as 1, so a user with no stored tags reads as enabled. For
            // example, tags {"ServiceNotifications":"0"} give pushEnabled false and emailEnabled
            // true. The result is posted through handler, so success runs on that handler's
            // thread.
            OneSignal.getTags(object : OneSignal.GetTagsHandler {
                override fun tagsAvailable(tags: JSONObject) {
                    handler.post {
                        val emailEnabled = tags.optInt(ONE_SIGNAL_TAG_GENERAL_ANNOUNCEMENTS_NOTIFICATIONS, 1).isEnabled()
                        val pushEnabled = tags.optInt(ONE_SIGNAL_TAG_SERVICE_NOTIFICATIONS, 1).isEnabled()
                        success(pushEnabled, emailEnabled)
                    }
                }
            })
        }

        /**
         * Only exactly 1 counts as enabled; 0 or any other number reads as disabled.
         */
        private fun Int.isEnabled() = this == 1
    }
}
