/*
 * Builds the ride rating card for one booking by inflating the form into parent, replacing
 * whatever parent held, then showing the booking thumbnail and handing the rating block to
 * RatePastRideView. RatePastRideView reports back through RideToRateDelegate whether its bars are
 * empty, and the form changes the send button's state to match. Clicking later or send notifies
 * the RideToRateFormDelegate. Send collects both ratings and the comment and removes the card only
 * from the send callback.
 */
package io.ralbetia.padamvx.rideinfo.pastride.rateform

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.pastride.RatePastRideView
import io.ralbetia.padamvx.rideinfo.pastride.RideToRateDelegate
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag

class RideToRateFormView(
    private val context: Context,
    private val listener: RideToRateFormDelegate,
    private val bookingToRate: PBooking,
    parent: ViewGroup
) : RideToRateDelegate {

    /**
     * Inflated with attachToRoot false so that init can clear parent first and then add the view
     * itself.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_ride_rating_form, parent, false)
    private lateinit var bookingThumbnailView: BookingThumbnailView
    private lateinit var ratePastRideView: RatePastRideView

    val VIEW_NAME = PVXAnalyticsManager.View.CARD_RATING.rawValue()

    /**
     * Runs after the property initialisers above, so view is already inflated when parent is
     * cleared and the view is added.
     */
    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    fun initView() {
        Ralbetia.analyticsManager?.track(
            VIEW_NAME,
            PAnalyticsManager.EventType.APPEAR,
            // The screen is sent by its raw value, like every other track call.
            hashMapOf(PAnalyticsManager.DataType.FROM.content to PVXAnalyticsManager.Screen.HOME.rawValue())
        )
        initRideToRateBookingInfo()
        // Must run before any send click, because sendRateForRideToRate reads ratePastRideView, a
        // lateinit field.
        initRatePastRideView()
        manageOnClickRideToRateFormButtons()
    }

    private fun initRideToRateBookingInfo() {
        bookingThumbnailView = BookingThumbnailView(context, view.findViewById<LinearLayout>(R.id.block_booking_thumbnail), bookingToRate)
        bookingThumbnailView.setRideAtBookingDateTitle()
    }

    private fun initRatePastRideView() {
        ratePastRideView = RatePastRideView(context, this, view.findViewById<LinearLayout>(R.id.block_rating))
    }

    private fun manageOnClickRideToRateFormButtons() {
        manageOnClickRideToRateLaterButton()
        manageOnClickSendRideToRateButton()
    }

    private fun manageOnClickRideToRateLaterButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_rate_later).text = context.getString(R.string.ACTION_LATER)
        view.findViewById<PUIButtonSecondary>(R.id.btn_rate_later).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onRideToRateLaterClicked()
            // The cast throws unless the context passed to the constructor is an Activity.
            Toolbox.hideSoftKeyboard(context as Activity)
            remove()
        }
    }

    private fun manageOnClickSendRideToRateButton() {
        view.findViewById<PUIButtonValidate>(R.id.btn_send).text = context.getString(R.string.ACTION_SEND)
        view.findViewById<PUIButtonValidate>(R.id.btn_send).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onSendRateClicked()
            // Sending starts on every click, even after onRatingsBarsAreEmpty, since
            // setDisableButClickable is named to keep the button clickable; no check of the
            // ratings is made here.
            sendRateForRideToRate()
        }
    }

    /**
     * Called back by RatePastRideView, which received this object as its delegate in
     * initRatePastRideView.
     */
    override fun onRatingsBarsAreEmpty() {
        view.findViewById<PUIButtonValidate>(R.id.btn_send).setDisableButClickable(true)
    }

    override fun onRatingBarsAreFilled() {
        view.findViewById<PUIButtonValidate>(R.id.btn_send).setDisableButClickable(false)
    }

    fun sendRateForRideToRate() {
        val bookingId = bookingToRate.id
        val rideValue = ratePastRideView.rideRating
        val driverValue = ratePastRideView.driverRating
        // The comment is read at send time, so edits made up to the click are included.
        val comment = view.findViewById<TextInputEditText>(R.id.edt_comment).text.toString()

        ratePastRideView.sendRate(
            bookingId,
            rideValue,
            driverValue,
            comment,
            { _: String, _: Boolean? ->
                listener.onSendRateSucceed(bookingToRate)
                // Send removes the card only here, after the host has received the rated booking;
                // the callback's String and Boolean arguments are ignored.
                remove()
            }
        )
    }

    fun show() {
        view.show()
    }

    /**
     * Also called internally after a later click and from the send callback.
     */
    fun remove() {
        view.remove()
    }
}
