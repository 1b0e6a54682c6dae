/*
 * Builds the cancellation form for a booking: a bold title, a booking summary, and a spinner of
 * cancellation reasons with a comment box that appears only for the last reason. The whole form is
 * set up in the init block from the inflated view. The caller places view into its own layout and
 * later reads getSelectedReason and getComment. The spinner listener toggles the comment block,
 * and the CommentView behind it is created on the first pick of the last reason and then kept.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.cancelbooking

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * An Activity is required because its layoutInflater inflates the form.
 */
class CancellationReasonBookingView constructor(
    val context: Activity,
    booking: PBooking,
    private val cancelationReasons: List<String>
) {

    /**
     * Property initialisers and init blocks run in declaration order, so view is already inflated
     * when the init block below calls initView.
     */
    val view: View =
        context.layoutInflater.inflate(R.layout.view_cancel_booking, null)

    init {
        initView(booking, cancelationReasons)
    }

    private fun initView(booking: PBooking, reasons: List<String>) {
        initTitle()
        initDescription()
        initBookingTitle()
        initBookingInfo(booking)
        initCancelReasonTitle()
        initReasons(reasons)
    }

    private fun initTitle() {
        val title: TextView = view.findViewById(R.id.tv_cancel_ride_title)
        title.text = context.getString(R.string.TITLE_CANCELLATION_POPUP)
        title.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        title.typeface = Typeface.DEFAULT_BOLD
        title.textSize = 18F
    }

    private fun initDescription() {
    }

    private fun initBookingTitle() {
        val bookingTitle = view.findViewById<TextView>(R.id.tv_booking_title)
        bookingTitle.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        bookingTitle.typeface = Typeface.DEFAULT_BOLD
    }

    private fun initCancelReasonTitle() {
        val reasonTitle: TextView = view.findViewById(R.id.tv_cancel_reason_title)
        reasonTitle.text = context.getText(R.string.TITLE_TELL_US_MORE)
        reasonTitle.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        reasonTitle.typeface = Typeface.DEFAULT_BOLD
    }

    private fun initBookingInfo(booking: PBooking){
        // The thumbnail fills block_booking_info itself, and the returned object is not kept.
        BookingThumbnailView(view.context,view.findViewById(R.id.block_booking_info),booking)
    }

    private fun initReasons(reasons: List<String>) {
        // Each position in the spinner is the index of the same string in cancelationReasons,
        // which getSelectedReason relies on.
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(view.context, R.layout.ralbetia_spinner_text, reasons)
        val spinner: Spinner = view.findViewById(R.id.spinner_cancelation_reasons)
        spinner.adapter = adapter
        manageOnReasonSelected()
    }

    private fun initCommentSection(){
        commentView = CommentView(view.context,view.findViewById(R.id.block_comment))
    }

    private fun manageOnReasonSelected() {
        val spinner: Spinner = view.findViewById(R.id.spinner_cancelation_reasons)
        // The comment section is only shown when the last reason is selected
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // This compares text, not position. With the reasons Late and Other, position 1
                // shows the comment and position 0 hides it. Any earlier reason whose text equals
                // the last one also shows it.
                if (cancelationReasons[position] == cancelationReasons.last()) {
                    showCommentSection()
                } else {
                    hideCommentSection()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Declared after the init block, so this null initialiser runs after init. Anything that set
     * commentView during init would be overwritten. It stays null until the last reason is first
     * picked.
     */
    private var commentView: CommentView? = null
    private fun hideCommentSection() {
        // Acts on the layout block directly, so it works even before commentView has been built.
        view.findViewById<View>(R.id.block_comment).remove()
    }

    private fun showCommentSection() {
        // The comment box is built on the first pick of the last reason only, so boxes do not stack.
        if (commentView == null) initCommentSection()
        if (commentView != null) {
            view.findViewById<View>(R.id.block_comment).show()
        }
    }

    fun getSelectedReason(): String {
        val spinner: Spinner = view.findViewById(R.id.spinner_cancelation_reasons)
        // Uses the index of the spinner's current item in the list that fed the adapter, so it
        // returns the reason text shown to the user.
        return cancelationReasons[spinner.selectedItemPosition]
    }

    /**
     * Returns null while the comment box has never been shown. Once the box is built, it keeps
     * returning its comment even after another reason hides the block.
     */
    fun getComment() : String? = commentView?.getComment()
}
