/*
 * onViewCreated reads the booking from the fragment's data and checks it against the server's
 * feedback switches. A rated booking shows the recap straight away; otherwise the rating form is
 * built. The form's RatePastRideView calls back through RideToRateDelegate to toggle the send
 * button. On a successful sendRate, the callback replaces the form with a recap built from the
 * values just entered.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.remove

/**
 * A past ride's rating (RateRecapView) once it is rated, otherwise the form to rate it (RatePastRideView).
 */
class PastRideDetailFragment : NewInstanceFragment(), RideToRateDelegate {

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
    }

    /**
     * Set only by initRateForm, so it stays uninitialized for rides that are already rated.
     */
    private lateinit var ratePastRideView: RatePastRideView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_past_ride_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The data must exist and hold a PBooking under EXTRA_BOOKING_DETAILS, or this throws.
        val booking = getData()!![EXTRA_BOOKING_DETAILS] as PBooking
        val feedback = ParametersManager.serverParameters.feedback
        if (booking.isRated(feedback.rateDriver.isEnable, feedback.rateRide.isEnable)) {
            showRateRecap(booking.userFeedback?.serviceRating, booking.userFeedback?.driverRating, booking.userFeedback?.comment)
        } else {
            initRateForm(booking)
        }
    }

    private fun initRateForm(booking: PBooking) {
        ratePastRideView = RatePastRideView(requireContext(), this, requireView().findViewById<LinearLayout>(R.id.block_rate_content))
        val sendButton = requireView().findViewById<PUIButtonValidate>(R.id.btn_send)
        sendButton.text = getString(R.string.ACTION_SEND)
        sendButton.setOnClickListener {
            // Read at tap time so the latest bar values and comment are the ones sent.
            val rideRating = ratePastRideView.rideRating
            val driverRating = ratePastRideView.driverRating
            val comment = requireView().findViewById<TextInputEditText>(R.id.edt_comment).text.toString()
            // The callback's two arguments are ignored; the recap shows the sent values, with
            // ratings truncated by toInt (4.7 gives 4).
            ratePastRideView.sendRate(booking.id, rideRating, driverRating, comment, { _, _ ->
                showRateRecap(rideRating?.toInt(), driverRating?.toInt(), comment)
            })
        }
    }

    private fun showRateRecap(rideRating: Int?, driverRating: Int?, comment: String?) {
        // The send button is removed so the rating cannot be sent again from the recap.
        requireView().findViewById<View>(R.id.btn_send).remove()
        val rates = LinkedHashMap<String, Int>()
        // Null or zero ratings are left out: ride 4 and driver 0 give a single entry, ride label
        // to 4. The LinkedHashMap keeps the ride rating before the driver rating.
        rideRating?.takeIf { it > 0 }?.let { rates[getString(R.string.LABEL_RIDE)] = it }
        driverRating?.takeIf { it > 0 }?.let { rates[getString(R.string.LABEL_DRIVER)] = it }
        RateRecapView(requireContext(), requireView().findViewById<LinearLayout>(R.id.block_rate_content), rates,
            comment?.takeIf { it.isNotEmpty() })
    }

    /**
     * view?. makes this a no-op once the view is gone.
     */
    override fun onRatingsBarsAreEmpty() {
        view?.findViewById<PUIButtonValidate>(R.id.btn_send)?.setDisableButClickable(true)
    }

    override fun onRatingBarsAreFilled() {
        view?.findViewById<PUIButtonValidate>(R.id.btn_send)?.setDisableButClickable(false)
    }
}
