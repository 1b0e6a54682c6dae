/*
 * Shows a cancelled booking either as its already submitted cancellation reason or as a form for
 * submitting one. The booking is read from a serialized HashMap in the arguments. A booking with a
 * reason goes straight to CancellationInfoView. Otherwise the reason list is fetched from the API
 * behind a loading dialog, then CancellationForm is built and the send button is wired to it. A
 * successful send writes the chosen values into the in-memory booking and switches to the info
 * block, so the two blocks are never shown together.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class CancelledRideDetailFragment : NewInstanceFragment() {

    companion object {
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
    }

    private var mBooking : PBooking? = null

    /**
     * Assigned in initCancellationForm before the send button listener that reads it is installed.
     */
    private lateinit var cancellationForm : CancellationForm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancelled_ride_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Precondition: the arguments hold a HashMap under EXTRA_HASHMAP whose
        // EXTRA_BOOKING_DETAILS entry is a PBooking. These casts throw otherwise.
        val payload : HashMap<String, Any> = arguments?.getSerializable(EXTRA_HASHMAP) as HashMap<String, Any>
        mBooking = payload[EXTRA_BOOKING_DETAILS] as PBooking

        initView(mBooking!!)
        setHasOptionsMenu(true)
    }


    private fun initView(booking : PBooking){

        // Show the already submitted reason, otherwise let the user fill the form
        if(booking.hasCancelledReason()){
            initCancellationInfo(booking)
        }else{
            loadCancellationReasons(booking)
        }
    }

    /**
     * Reached both on first display and after a successful send. CancellationInfoView empties the
     * reason block before adding itself, so a second call does not stack views.
     */
    internal fun initCancellationInfo(booking: PBooking){
        context?.let {
            CancellationInfoView(it, view!!.findViewById(R.id.block_cancellation_reason), booking)
        }

        showCancellationReason()
    }

    private fun initCancellationForm(booking: PBooking, cancellationReason : List<String>){
        context?.let {
            cancellationForm = CancellationForm(it, view!!.findViewById(R.id.cancellation_form), booking, cancellationReason)
        }

        manageOnClickSend(booking)
        showCancellationForm()
    }

    private fun manageOnClickSend(booking: PBooking){
        view!!.findViewById<PUIButtonValidate>(R.id.btn_send).text = getString(R.string.ACTION_SEND)

        view!!.findViewById<PUIButtonValidate>(R.id.btn_send).setOnClickListener {
            // The selected reason and comment are read at click time. On success they are copied
            // onto the booking so that the info view shows exactly what was sent.
            cancellationForm.commentCancelledBooking(booking.id, cancellationForm.getSelectedReason(), cancellationForm.getComment(), {
                booking.userFeedback!!.cancellationReason = cancellationForm.getSelectedReason()
                // A null comment leaves the booking's earlier comment untouched, and the info view
                // shows that comment only if it is non-empty.
                if(cancellationForm.getComment() != null)
                    booking.userFeedback!!.comment = cancellationForm.getComment()!!
                // The page may have been left while the reason was being sent.
                view ?: return@commentCancelledBooking
                initCancellationInfo(booking)
            })
        }

    }

    private fun loadCancellationReasons(booking: PBooking){

        // Stays null when there is no context, in which case both dismiss calls do nothing.
        var loadingDialog : AlertDialog? = null
        context?.let {
            loadingDialog =  Toolbox.showLoadingDialog(it)
        }

        Ralbetia.api.getCancellationReasons({ cancellationReasonList ->
            loadingDialog?.dismiss()
            // The page may have been left while the reasons were loading.
            view ?: return@getCancellationReasons
            initCancellationForm(booking, cancellationReasonList)
        }, { errorMsg, _ ->
            loadingDialog?.dismiss()
            // On failure the form is not built and nothing retries. Only an error dialog with an
            // OK label appears, and only while a context exists.
            context?.let { context ->
                Toolbox.showErrorDialog(context, errorMsg,
                    null, null, null, context.getString(R.string.ACTION_OK))
            }
        })
    }

    private fun showCancellationForm(){
        view!!.findViewById<ConstraintLayout>(R.id.block_cancellation_form).show()
        // Each show method reveals one block and removes the other, keeping the form and the
        // reason mutually exclusive.
        view!!.findViewById<ConstraintLayout>(R.id.block_cancellation_reason).remove()
    }

    private fun showCancellationReason(){
        view!!.findViewById<ConstraintLayout>(R.id.block_cancellation_reason).show()
        view!!.findViewById<ConstraintLayout>(R.id.block_cancellation_form).remove()
    }
}
