/*
 * Renders a booking summary card into a container, replacing its contents: the pickup date and
 * time plus the pickup and dropoff stop names with their icons. Each constructor takes a booking
 * or a proposition and calls init to inflate and attach the layout, then the matching initView to
 * fill the title and both stops. The formatted date and time stay in public fields.
 * setRideAtBookingDateTitle can then rewrite the title in a past-ride style without needing the
 * source object again.
 */
package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PProposition
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUIViewNodeName
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.setUpperBoldText

import java.text.DateFormat
import java.util.Date

class BookingThumbnailView {

    /**
     * Both fields are lateinit and set in init, which each constructor calls before anything reads
     * them.
     */
    private lateinit var context: Context
    private lateinit var view: View
    /**
     * Both fields stay empty until initBookingDate runs during construction. After that, date
     * holds DateFormatter's MEDIUM date style and time holds its SHORT time style.
     */
    var date: String = ""
    var time: String = ""

    constructor(context: Context, parent: ViewGroup, booking: PBooking) {
        init(context, parent)
        initView(booking)
    }

    constructor(context: Context, parent: ViewGroup, proposition: PProposition) {
        init(context, parent)
        initView(proposition)
    }

    private fun init(context: Context, parent: ViewGroup) {
        this.context = context
        view = LayoutInflater.from(context).inflate(R.layout.view_booking_thumbnail, parent, false)
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView(booking: PBooking) {
        initBookingDate(booking.pickupTime)
        initPickupNode(booking.pickupNode)
        initDropoffNode(booking.dropoffNode)
    }

    private fun initView(proposition: PProposition) {
        initBookingDate(proposition.pickupTime)
        initPickupNode(proposition.pickupNode)
        initDropoffNode(proposition.dropoffNode)
    }

    private fun initBookingDate(pickupDate: Date) {
        // The formatted text is stored in the fields before the title is built, so later calls can
        // reuse it.
        date = DateFormatter.formatDate(pickupDate, DateFormat.MEDIUM)
        time = DateFormatter.formatTime(pickupDate, DateFormat.SHORT)
        initBookingDateTitle(date, time)
    }

    private fun initBookingDateTitle(date: String, time: String) {
        val dateTextView = view.findViewById<TextView>(R.id.tv_date_booking)
        // The two formatted values are passed as format arguments to the resource string in the
        // order date, then time.
        dateTextView.text = String.format(context.getString(R.string.LABEL_DATE_AT_TIME), date, time)
        dateTextView.typeface = Typeface.DEFAULT_BOLD
        dateTextView.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        dateTextView.textSize = 17f
    }

    private fun initPickupNode(pickup: PNode) {
        // The pickup and dropoff stops each use a fixed icon drawable. Asserting a non-null
        // drawable with !! means a null result throws here.
        view.findViewById<PUIViewNodeName>(R.id.tv_pickup_node_name).initText(pickup.name)
        view.findViewById<PUIViewNodeName>(R.id.tv_pickup_node_name).initImage(
                ContextCompat.getDrawable(view.context, R.drawable.ralbetia_ic_node_pickup)!!)
    }

    private fun initDropoffNode(dropoff: PNode) {
        view.findViewById<PUIViewNodeName>(R.id.tv_dropoff_node_name).initText(dropoff.name)
        view.findViewById<PUIViewNodeName>(R.id.tv_dropoff_node_name).initImage(
                ContextCompat.getDrawable(view.context, R.drawable.ralbetia_ic_node_dropoff)!!)
    }

    /**
     * Replaces the title set at construction with the past-ride label and reuses the stored date
     * and time. It also shrinks the text from 17 to 14, both in scaled pixels because
     * TextView.textSize is set in sp.
     */
    fun setRideAtBookingDateTitle() {
        val dateTextView = view.findViewById<TextView>(R.id.tv_date_booking)
        dateTextView.text = String.format(context.getString(R.string.LABEL_PAST_RIDE_DATE), date, time)
        dateTextView.setUpperBoldText()
        dateTextView.textSize = 14f
    }
}
