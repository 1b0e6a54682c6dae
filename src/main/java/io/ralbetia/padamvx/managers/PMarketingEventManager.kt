/*
 * Shows an in-app banner for marketing events and handles taps on it. set must be called first: it
 * stores the container view and screen name and registers this object with the marketing event
 * service, which then calls onMarketingEventReceived. Only the first event of a delivery is
 * considered, at most one banner per instance, and not one whose id storage lists as shown.
 * Showing it records the id and builds an information, promotion or alert view; a tap opens the
 * full page screen or an external URL.
 */
package io.ralbetia.padamvx.managers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.ActionType
import io.ralbetia.models.backend.EventType
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationAlertView
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationInformationView
import io.ralbetia.padamvx.utils.views.inappbanner.NotificationPromotionView
import io.ralbetia.services.PMarketingEventServiceDelegate
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import java.util.HashMap

class PMarketingEventManager(private val context: Activity) : PMarketingEventServiceDelegate, PMarketingEventNotificationDelegate {

    private lateinit var mView: ViewGroup
    /**
     * Set once a banner is shown and never reset, so each instance shows at most one banner.
     */
    private var alreadyShownNotification = false
    private lateinit var parentScreenName: String


    private lateinit var mEvent: PMarketingEvent

    companion object {
        private val EXTRA_MARKETING_EVENT = "extra-marketing-event"
    }

    override fun onMarketingEventReceived(events: ArrayList<PMarketingEvent>) {
        App.ralbetiaStorage.saveShownMarketingEvents(events)

        val alreadyShownNotifications = getShownNotifications()

        if (!alreadyShownNotification) {
            // Only the first received event is considered.
            events.firstOrNull()?.let { event ->
                if (alreadyShownNotifications != null) {
                    // A null stored list means nothing has been shown yet, so the event is shown
                    // directly; the returns end the handler after that one banner.
                    if (!alreadyShownBefore(alreadyShownNotifications, event)) {
                        showNotificationBanner(event)
                        return
                    }
                } else {
                    showNotificationBanner(event)
                    return
                }
            }
        }
    }

    override fun onMarketingEventFailure(error: String) {
    }

    override fun onClickNotificationView() {
        // mEvent is only assigned in showNotificationBanner, so taps before any banner is shown do
        // nothing.
        if (this::mEvent.isInitialized) {
            when (mEvent.actionType) {
                ActionType.FULL_PAGE -> openFullPage()
                // IN_APP_LINK and other action types do nothing here.
                ActionType.URL -> openExternalUrl(mEvent.actionUrl)
                else -> {}
            }
        }
    }

    override fun onClickCloseBanner() {
        removeNotificationView()
    }

    fun set(view: ViewGroup, parentScreenName: String) {
        mView = view
        this.parentScreenName = parentScreenName
        Ralbetia.marketingEventService.set(this)
        getShownNotifications()
    }

    private fun getShownNotifications(): ArrayList<Int>? {
        return App.ralbetiaStorage.alreadyShownNotifications
    }

    private fun showNotificationBanner(event: PMarketingEvent) {
        // mView must have been stored by set before this runs, or the lateinit access throws.
        mView.show()

        mEvent = event

        when (event.notificationType) {
            EventType.INFORMATION -> NotificationInformationView(context, mView, event, this, parentScreenName)
            EventType.PROMOTION -> NotificationPromotionView(context, mView, event, this, parentScreenName)
            EventType.ALERT -> NotificationAlertView(context, mView, event, this, parentScreenName)
        }

        // mEvent is assigned above before these calls because saveNotificationAppeared reads its
        // id and the click setup reads its action type.
        setNotificationAppeared()
        saveNotificationAppeared()
        manageOnClickNotificationView()
    }

    private fun manageOnClickNotificationView() {
        if (this::mEvent.isInitialized) {
            when (mEvent.actionType) {
                ActionType.IN_APP_LINK,
                ActionType.FULL_PAGE,
                ActionType.URL -> {
                    // A tap on the container runs the action and then removes the banner;
                    // IN_APP_LINK also gets this listener, though onClickNotificationView does
                    // nothing for it.
                    mView.setOnClickListener {
                        onClickNotificationView()
                        removeNotificationView()
                    }
                }
                else -> {}
            }
        }
    }

    private fun setNotificationAppeared() {
        alreadyShownNotification = true
    }

    private fun saveNotificationAppeared() {
        App.ralbetiaStorage.saveShownMarketingEvent(mEvent.id)
    }

    private fun alreadyShownBefore(alreadyShownNotifications: ArrayList<Int>, event: PMarketingEvent): Boolean {
        return alreadyShownNotifications.contains(event.id)
    }

    private fun removeNotificationView() {
        mView.remove()
    }

    private fun openExternalUrl(url: String?) {
        if (this::mEvent.isInitialized && url != null) {
            // A null URL does nothing; otherwise the parsed URI is opened with an ACTION_VIEW
            // intent started from the activity.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    private fun openFullPage() {
        if (this::mEvent.isInitialized) {
            // The event is passed to the full page screen under EXTRA_MARKETING_EVENT in the
            // navigation extras.
            val extras = HashMap<String, Any>()
            extras[EXTRA_MARKETING_EVENT] = mEvent
            context.navigateTo(Nodes.notificationFullPage, extras)
        }
    }
}
