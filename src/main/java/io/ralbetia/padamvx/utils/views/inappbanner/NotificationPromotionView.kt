/*
 * Builds the promotion-style in-app banner: the constructor inflates view_notification_promotion
 * into the given parent and then hands its block_notification_promotion_view container, the event,
 * the listener and the screen name to NotificationView.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate

class NotificationPromotionView(
        context: Context,
        parent: ViewGroup,
        event: PMarketingEvent,
        notificationViewListener: PMarketingEventNotificationDelegate,
        private val parentScreenName: String
){

    /**
     * inflate with attachToRoot true returns the parent, so findViewById scans the whole parent;
     * declared before init, this is set before initView reads it.
     */
    private val mView = LayoutInflater.from(context).inflate(R.layout.view_notification_promotion, parent, true)

    init {
        initView(context, event, notificationViewListener)
    }

    //Init

    private fun initView(context: Context, event: PMarketingEvent, notificationViewListener: PMarketingEventNotificationDelegate) {
        mView.findViewById<ConstraintLayout>(R.id.block_notification_promotion_view).let {
            NotificationView(context, it, event, notificationViewListener, parentScreenName)
        }
    }

}
