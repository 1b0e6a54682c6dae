/*
 * Shows the first proposition passed in, offers a book button, and on press validates the booking
 * with free payment parameters. A loading dialog covers the call. On success the app jumps to the
 * myRide deep node with the returned booking. On failure it shows the error and leaves the page
 * open, so the button can be pressed again.
 */
package io.ralbetia.padamvx.bookingvalidation

import android.os.Bundle
import android.view.ViewGroup
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.utils.Toolbox

/**
 * Booking funnel of a territory without payment: the chosen proposition is confirmed as a free ride.
 */
class FreeRideActivity : ActivityNode() {
    override val name: String = Nodes.ACTIVITY_FREERIDE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_ride)
        // Without data the layout stays up with no booking info and no button listener.
        val data = getData() ?: return
        // The data must hold a non-empty proposition list under this key: first() throws on an
        // empty list, and later entries are ignored.
        val proposition = (data[EXTRA_PROPOSITIONS_LIST] as List<PProposition>).first()
        val bookingId = data[EXTRA_BOOKING_ID] as Int
        BookingThumbnailView(this, findViewById<ViewGroup>(R.id.block_booking_info), proposition).setRideAtBookingDateTitle()
        findViewById<PUIButtonValidate>(R.id.btn_validate).apply {
            text = getString(R.string.ACTION_BOOK)
            setOnClickListener { validateBooking(bookingId, proposition) }
        }
    }

    private fun validateBooking(bookingId: Int, proposition: PProposition) {
        // Each callback dismisses this dialog before doing anything else.
        val loadingDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.validateBooking(bookingId, proposition.id, SimplePaymentParams.free, null, { booking: PBooking, _ ->
            loadingDialog.dismiss()
            // The booking goes across as its JSON text under extra-booking. jumpTo brings the main
            // page forward, clearing the activities above it, then opens the target with this map.
            jumpTo(DeepNodes.myRide, hashMapOf<String, Any>(EXTRA_BOOKING to booking.json.toString()))
        }, { error: String, _ ->
            loadingDialog.dismiss()
            // The confirm button only closes the dialog; the booking id and proposition stay bound
            // to the button for a retry.
            Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_CONFIRM))
        })
    }

    companion object {
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_PROPOSITIONS_LIST = "extra-propositions-list"
        private const val EXTRA_BOOKING_ID = "extra-booking-id"
    }
}
