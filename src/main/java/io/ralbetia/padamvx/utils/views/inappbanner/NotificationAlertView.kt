/*
 * Builds the alert-style in-app banner: the constructor inflates view_notification_alert into the
 * given parent, then hands the block_notification_alert_view container, the event, the listener
 * and the screen name straight to NotificationView.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate

class NotificationAlertView(
    context: Context,
    parent: ViewGroup,
    event: PMarketingEvent,
    notificationViewListener: PMarketingEventNotificationDelegate,
    private val parentScreenName: String
){

    /**
     * With attachToRoot true, inflate returns the parent itself, so the lookup searches the whole
     * parent; this property must stay above init, which runs after it in declaration order.
     */
    private val mView = LayoutInflater.from(context).inflate(R.layout.view_notification_alert, parent, true)

    init {
        initView(context, event, notificationViewListener)
    }

    //Init

    private fun initView(context: Context, event: PMarketingEvent, notificationViewListener: PMarketingEventNotificationDelegate) {
        mView.findViewById<ConstraintLayout>(R.id.block_notification_alert_view).let {
            NotificationView(context, it, event, notificationViewListener, parentScreenName)
        }
    }



}
