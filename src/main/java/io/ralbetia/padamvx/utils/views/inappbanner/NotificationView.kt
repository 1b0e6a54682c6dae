/*
 * Builds an in-app marketing banner from a PMarketingEvent: the constructor inflates the layout
 * into the given parent and then fills it, picking the background, text colors and default icon
 * from the event's notificationType. An APPEAR analytics event is sent as soon as the banner is
 * built, tagged with the parent screen name and the localized type label. The close button reports
 * the click to analytics and then calls the delegate, which decides what closing means. Every view
 * lookup goes through mView, so nothing can be filled before the init block has inflated the
 * layout.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.EventType
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.managers.interfaces.PMarketingEventNotificationDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag

class NotificationView(context: Context, parent: ViewGroup, pMarketingEvent: PMarketingEvent, private val notificationViewListener: PMarketingEventNotificationDelegate,private val parentScreenName:String) {
    private val mView: View
    val VIEW_NAME=PVXAnalyticsManager.View.BANNER.rawValue()
    /**
     * Localized label for the event type, sent as the TYPE value in the appear analytics. Like
     * VIEW_NAME, it must stay declared above the init block: property initializers run in
     * declaration order, and initView reads both while tracking.
     */
    val NOTIFICATION_TYPE:String=when(pMarketingEvent.notificationType){
        EventType.INFORMATION -> { context.getString(R.string.INFO) }
        EventType.PROMOTION -> { context.getString(R.string.PROMOTION) }
        EventType.ALERT ->{context.getString(R.string.ALERT)}
    }
    init {
        // With attachToRoot true the layout is added to parent right away, so the caller does not
        // add it.
        mView = LayoutInflater.from(context).inflate(R.layout.view_notification, parent, true)
        initView(pMarketingEvent)

    }

    /**
     * Tracking happens first and each part is filled next; initCloseButton runs last and wires the
     * click listener.
     */
    private fun initView(pMarketingEvent: PMarketingEvent) {
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR, hashMapOf(
            PAnalyticsManager.DataType.FROM.content to parentScreenName,
            PAnalyticsManager.DataType.TYPE.content to NOTIFICATION_TYPE))
        initInAppBannerBackground(pMarketingEvent.notificationType)
        initInAppBannerTitle(pMarketingEvent.shortTitle, pMarketingEvent.notificationType)
        initInAppBannerDescription(pMarketingEvent.shortText, pMarketingEvent.notificationType)
        initInAppBannerIcon(pMarketingEvent.notificationType,pMarketingEvent.shortImageUrl)
        initCloseButton()
    }

    private fun initInAppBannerBackground(bannerType: EventType) {
        // This is a when expression with no else branch, so it and the other type switches must
        // list every EventType; a new type will not compile until each one is updated.
        val drawable = when (bannerType) {
            EventType.INFORMATION -> R.drawable.ralbetia_banner_information
            EventType.PROMOTION -> R.drawable.ralbetia_banner_promotion
            EventType.ALERT -> R.drawable.ralbetia_banner_alert
        }
        mView.background = ContextCompat.getDrawable(mView.context, drawable)
    }

    /**
     * INFORMATION banners get black text and PROMOTION and ALERT get white, which matches the tint
     * setDefaultIcon gives the icons.
     */
    private fun setTextColor(textView:TextView,type:EventType){
        val color =
            when (type) {
                EventType.INFORMATION -> {
                    android.R.color.black

                }
                EventType.PROMOTION -> {
                    android.R.color.white

                }
                EventType.ALERT -> {
                    android.R.color.white

                }
            }
        textView.setTextColor(ContextCompat.getColor(mView.context, color))

    }
    private fun initInAppBannerTitle(title: String, type: EventType) {
        mView.findViewById<TextView>(R.id.tv_in_app_banner_title).setBoldText()
        mView.findViewById<TextView>(R.id.tv_in_app_banner_title).textSize= 16f
        // The setTextColor call two lines down overwrites this black, so the final title color
        // comes from the type, e.g. white for ALERT.
        mView.findViewById<TextView>(R.id.tv_in_app_banner_title).setTextColor(ContextCompat.getColor(mView.context, android.R.color.black))
        mView.findViewById<TextView>(R.id.tv_in_app_banner_title).text= title
        setTextColor(mView.findViewById<TextView>(R.id.tv_in_app_banner_title),type)
    }

    private fun initInAppBannerDescription(description:String,type:EventType ) {
        mView.findViewById<TextView>(R.id.tv_in_app_banner_description)
            .apply {
                text = description
                setTextColor(this,type)
            }
    }

    private fun initInAppBannerIcon(notificationType:EventType,imageUrl:String?) {
        // A null or empty URL falls back to the bundled icon; otherwise Picasso loads the remote
        // image asynchronously into the same ImageView.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
             Picasso.get().load(imageUrl).into(mView.findViewById<ImageView>(R.id.imageView_icon))
        } else {
             setDefaultIcon(notificationType)
        }
    }

    private fun setDefaultIcon(notificationType:EventType) {
        val drawable: Drawable? = when (notificationType) {
            EventType.INFORMATION -> {
                Toolbox.tint(mView.context, R.drawable.ic_banner_information, android.R.color.black)
            }
            EventType.PROMOTION -> {
                Toolbox.tint(mView.context, R.drawable.ic_banner_promotion, android.R.color.white)
            }
            EventType.ALERT -> {
                Toolbox.tint(mView.context, R.drawable.ic_banner_alert, android.R.color.white)
            }
        }
        mView.findViewById<ImageView>(R.id.imageView_icon)
                .setImageDrawable(drawable)
    }

    private fun initCloseButton() {
        // The cross is tinted with colorText for every banner type, unlike the icon, whose tint
        // depends on the type.
        val drawable =
        Toolbox.tint(mView.context, R.drawable.ic_delete_empty_cross, R.color.colorText)
        mView.findViewById<ImageView>(R.id.imageView_notification_close)
                .setImageDrawable(drawable)
        manageOnClickCloseButton()
    }

    private fun manageOnClickCloseButton() {
        mView.findViewById<ImageView>(R.id.imageView_notification_close).setOnClickListener(object: View.OnClickListener {
            // The handler only tracks the click, using the view's stringTag as the label, and
            // notifies the delegate; the banner does not hide or remove itself here.
            override fun onClick(v: View) {
                Ralbetia.analyticsManager?.trackClic(this@NotificationView.VIEW_NAME,v.stringTag())
                notificationViewListener.onClickCloseBanner()
            }

        })
    }

}
