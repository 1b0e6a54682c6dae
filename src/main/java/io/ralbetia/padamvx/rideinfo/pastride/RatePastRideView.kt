/*
 * Builds a past-ride rating form inside the parent view and sends it to the API. It shows one
 * rating bar for each feedback type that the server parameters enable, plus a comment box. The
 * adapter reports each bar change back through onRatingBarChange, which stores the value and tells
 * the listener whether every required bar is filled. initParam must run before initRateFields,
 * because the enabled flags decide which bars get built.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist.RateFieldAdapter
import io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist.RateFieldDelegate
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.isEqualToZero
import kotlinx.android.synthetic.main.view_rating_form.view.*

class RatePastRideView(private val context: Context, private val listener : RideToRateDelegate, parent: ViewGroup) : RateFieldDelegate {

    // The layout is attached to parent, so inflate returns parent itself; view is the parent
    // group, and the synthetic lookups search it for the form's children.
    val view = LayoutInflater.from(context).inflate(R.layout.view_rating_form, parent, true)

    var rideRating : Float? = null
    var driverRating : Float? = null
    // These flags are set from server parameters and decide both which bars exist and which
    // ratings checkRateFieldsAreFilled requires.
    var isRideRatingEnabled : Boolean = false
    var isDriverRatingEnabled : Boolean = false

    private var commentView : CommentView? = null

    init {
        initParam()
        initView()
    }

    private fun initParam() {
        isRideRatingEnabled = ParametersManager.serverParameters.feedback.rateRide.isEnable
        isDriverRatingEnabled = ParametersManager.serverParameters.feedback.rateDriver.isEnable
    }

    private fun initView() {
        initRateFields()
        commentView = CommentView(context, view.editText_ride_comment)
    }

    private fun initRateFields() {
        // The map keeps insertion order, which is the display order, so the driver bar comes
        // before the ride bar; its keys come back as fieldId in onRatingBarChange.
        val titles = LinkedHashMap<String, String>()
        // WARNING ORDER MATTER !!!!
        if (isDriverRatingEnabled) {
            titles.put(DRIVER_RATING_ID, context.getString(R.string.LABEL_RATE_DRIVER))
        }
        if (isRideRatingEnabled) {
            titles.put(SERVICE_RATING_ID, context.getString(R.string.LABEL_RATE_RIDE))
        }

        view.recycler_rating_bars.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rating_bars.adapter = RateFieldAdapter(context, this, titles)

        // The listener starts in the not-filled state before the user touches any bar.
        listener.onRatingsBarsAreEmpty()
    }

    fun sendRate(bookingId : Int,
                 ride_rating: Float?,
                 driver_rating : Float?,
                 comment : String,
                 success: (String, Boolean?) -> Unit,
                 failure: ((String, Int) -> Unit)? = null) {

        // context must be an Activity, or this cast throws.
        Toolbox.hideSoftKeyboard(context as Activity)
        when(checkRateFieldsAreFilled(rideRating, driverRating)) {
            false -> {
                showErrorRating()
            }
            else -> {

                val dialog = Toolbox.showLoadingDialog(context)

                // Ratings are truncated to whole numbers, so 4.5 becomes 4, and a null rating
                // stays null. Each callback dismisses the loading dialog before notifying the user
                // and the caller.
                Ralbetia.api.ratePastBooking(bookingId, driver_rating?.toInt(), ride_rating?.toInt(), comment,
                        { message: String, isSuccess: Boolean? ->
                            dialog.dismiss()
                            Toolbox.showToast(context, message, Toast.LENGTH_SHORT)
                            success.invoke(message, isSuccess)
                        },
                        { error: String, statusCode: Int ->
                            dialog.dismiss()
                            Toolbox.showErrorDialog(context, error, dialogPositiveTitle = context.getString(R.string.ACTION_OK))
                            failure?.invoke(error, statusCode)
                        })
            }
        }
    }

    // A disabled rating type is never required, so with both types disabled the result is true.
    fun checkRateFieldsAreFilled(ride_rating : Float? = rideRating, driver_rating : Float? = driverRating) : Boolean {
        // Rate ride
        if (isRideRatingEnabled && ride_rating.isEqualToZero()) {
            return false
        }
        // Rate driver
        if (isDriverRatingEnabled && driver_rating.isEqualToZero()) {
            return false
        }
        return true
    }

    private fun showErrorRating() {
        Toolbox.showToast(context, context.getString(R.string.TEXT_MISSING_RATE))
    }

    // An unknown fieldId stores nothing, but the listener is still updated with the current
    // completeness.
    override fun onRatingBarChange(newValue: Float, fieldId: String) {
        when(fieldId) {
            SERVICE_RATING_ID -> rideRating = newValue
            DRIVER_RATING_ID -> driverRating = newValue
        }
        when(checkRateFieldsAreFilled()) {
            true -> {
                listener.onRatingBarsAreFilled()
            }
            else -> listener.onRatingsBarsAreEmpty()
        }
    }

    companion object {
        private const val SERVICE_RATING_ID = "service_rating"
        private const val DRIVER_RATING_ID = "driver_rating"
    }

}
