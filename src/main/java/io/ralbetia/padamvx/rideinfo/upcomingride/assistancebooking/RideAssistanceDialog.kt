/*
 * Shows a small dialog that offers to change or cancel a booking passed in through the fragment
 * arguments. newInstance stores the booking in a Bundle under EXTRA_BOOKING. onCreateDialog reads
 * it back, inflates the layout into mView, sets its texts and click handlers, and takes the
 * hosting context as the delegate. Either action first dismisses this dialog. Change then calls
 * the host straight away, while cancel first asks for confirmation in a second AlertDialog.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R

class RideAssistanceDialog : DialogFragment() {

    /**
     * Set on each onCreateDialog call. Every init and click-handler method looks its views up
     * here, so they must run only after the inflation.
     */
    private lateinit var mView: View
    private var listener: AssistanceDialogActionsDelegate? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent is null because the AlertDialog hosts this view through setView rather than a
        // container.
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_assistance_ride, null)
        // Both the arguments and the booking are asserted non-null, so creating the fragment
        // without newInstance throws here.
        val booking: PBooking = arguments!!.getParcelable(EXTRA_BOOKING)!!
        initView(booking)
        // The hosting context must implement AssistanceDialogActionsDelegate or this cast throws,
        // so once it succeeds the listener is set.
        listener = context!! as AssistanceDialogActionsDelegate
        return AlertDialog.Builder(context!!).setView(mView).create()
    }

    private fun initView(booking: PBooking) {
        initTitle()
        initDescription()
        initChangeBookingAction(booking)
        initCancelBookingAction(booking)
    }

    private fun initTitle() {
        val title: TextView = mView.findViewById(R.id.tv_assistance_ride_title)
        title.text = getString(R.string.LABEL_MANAGE_MY_BOOKING)
        title.typeface = Typeface.DEFAULT_BOLD
        title.textSize = 18f
        title.setTextColor(ContextCompat.getColor(context!!, R.color.colorText))
    }

    private fun initDescription() {
        val description: TextView = mView.findViewById(R.id.tv_assistance_ride_description)
        description.text = getString(R.string.TEXT_MANAGE_MY_BOOKING)
    }

    private fun initChangeBookingAction(booking: PBooking) {
        val changeBooking = mView.findViewById<TextView>(R.id.tv_assistance_change_booking)
        changeBooking.text = getString(R.string.ACTION_MODIFY_MY_BOOKING)
        manageOnClickChangeBooking(booking)
    }

    private fun initCancelBookingAction(booking: PBooking) {
        val cancelBooking = mView.findViewById<TextView>(R.id.tv_assistance_cancel_booking)
        cancelBooking.text = getString(R.string.ACTION_CANCEL_MY_BOOKING)
        manageOnClickCancelBooking(booking)
    }

    private fun manageOnClickChangeBooking(booking: PBooking) {
        val changeBooking = mView.findViewById<TextView>(R.id.tv_assistance_change_booking)
        // The host opens the change page.
        changeBooking.setOnClickListener {
            dismiss()
            listener?.goToChangeBookingPage()
        }
    }

    private fun manageOnClickCancelBooking(booking: PBooking) {
        val cancelBooking = mView.findViewById<TextView>(R.id.tv_assistance_cancel_booking)
        cancelBooking.setOnClickListener {
            dismiss()
            // This runs after dismiss(), so only the confirmation dialog remains on screen.
            // Choosing No just closes it without calling the host.
            AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.ACTION_CANCEL_MY_BOOKING))
                .setMessage(getString(R.string.LABEL_CANCELLATION_COMFIRM))
                // "Yes" is the negative button, as on the ride screen; it has the host cancel the booking.
                .setNegativeButton(getString(R.string.ACTION_YES)) { _, _ -> listener?.cancelBooking() }
                .setPositiveButton(getString(R.string.ACTION_NO)) { _, _ -> }.show()
        }
    }

    companion object {
        private const val EXTRA_BOOKING: String = "extra-booking"

        /**
         * This is the only shown path that puts the booking into the arguments, under the key that
         * onCreateDialog reads back.
         */
        fun newInstance(booking: PBooking): RideAssistanceDialog {
            val dialog = RideAssistanceDialog()
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_BOOKING, booking)
            dialog.arguments = arguments
            return dialog
        }
    }
}
