/*
 * Fills a cancellation-info layout from a booking's user feedback and puts it in place of whatever
 * the parent container held. All the work happens at construction. The init block attaches the
 * inflated view, then sets the title, the reason and, only when present, the comment.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimple
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

class CancellationInfoView(
    private val context: Context,
    parent: ViewGroup,
    booking: PBooking
) {



    /**
     * Inflated without attaching so that init can empty the parent first and then add this view
     * itself.
     */
    private val view : View = LayoutInflater.from(context).inflate(R.layout.view_cancellation_info, parent, false)

    init {
        // Emptying the parent means that building this view again into the same container leaves a
        // single copy.
        parent.removeAllViews()
        parent.addView(view)

        initView(booking)
    }

    private fun initView(booking : PBooking){
        initTitle()
        // The !! makes a booking without userFeedback throw here, so callers must pass only
        // bookings that carry feedback.
        initReason(booking.userFeedback!!.cancellationReason)
        // The comment block is only shown when the user actually wrote one
        if(booking.userFeedback!!.comment.isNotEmpty()){
            initComment(booking.userFeedback!!.comment)
        }
    }

    private fun initTitle(){
        view.findViewById<TextView>(R.id.tv_cancelation_title).text = context.getString(R.string.LABEL_CANCELLATION_REASON)

        view.findViewById<TextView>(R.id.tv_cancelation_title).setBoldText()
    }

    private fun initReason(reason : String){
        // Each text view is made visible before its text is set. The comment view only gets this
        // when initComment runs, so with an empty comment it keeps the layout's own visibility.
        view.findViewById<PUITextviewSimplePrimary>(R.id.tv_cancelation_reason).show()
        view.findViewById<PUITextviewSimplePrimary>(R.id.tv_cancelation_reason).text = reason
    }

    private fun initComment(comment : String){
        view.findViewById<PUITextviewSimple>(R.id.tv_cancelation_comment).show()
        view.findViewById<PUITextviewSimple>(R.id.tv_cancelation_comment).text = comment
    }
}
