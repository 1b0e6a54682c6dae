/*
 * Builds the information-style in-app banner: the constructor inflates
 * view_notification_information into the given parent and passes the
 * block_notification_information_view container, the event, the listener and the screen name to
 * NotificationView.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate

class NotificationInformationView(
    context: Context,
    parent: ViewGroup,
    event: PMarketingEvent,
    notificationViewListener: PMarketingEventNotificationDelegate,
    private val parentScreenName: String
){

    /**
     * Because attachToRoot is true, mView is the parent rather than the inflated layout. This line
     * must stay before the init block, or initView would read an uninitialised mView.
     */
    private val mView = LayoutInflater.from(context).inflate(R.layout.view_notification_information, parent, true)

    init {
        initView(context, event, notificationViewListener)
    }

    //Init

    private fun initView(context: Context, event: PMarketingEvent, notificationViewListener: PMarketingEventNotificationDelegate) {
        mView.findViewById<ConstraintLayout>(R.id.block_notification_information_view).let {
            NotificationView(context, it, event, notificationViewListener, parentScreenName)
        }
    }

}
