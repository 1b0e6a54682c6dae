/*
 * Shows the details of one booking: a booking summary at the top and, below it, a fragment chosen
 * by name. onCreate reads the booking and the fragment name from the argument map sent with the
 * intent, then draws the summary. When a name is given, it looks up that node with
 * Nodes.getNodeFor and places the node's fragment in the content area, passing the booking on
 * under the same key.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.setFragmentTo
import io.ralbetia.padamvx.utils.views.bookinginfo.BookingThumbnailView

class RideDetailsActivity : ActivityNode(){

    override val name : String = "ACTIVITY_DETAILRIDE"

    companion object {
        /**
         * Both keys must match the ones PastRidesFragment puts in the map it sends.
         */
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
        private const val EXTRA_FRAGMENT_NAME = "extra-fragment-name"
    }

    private var mBooking : PBooking? = null
    private var mFragmentName : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ride_details)

        // The caller's whole map arrives as a single serializable extra, so everything stored in
        // it has to be serializable.
        val args = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any>
        mBooking = args[EXTRA_BOOKING_DETAILS] as PBooking
        mFragmentName = args[EXTRA_FRAGMENT_NAME] as String

        initBookingInfo(mBooking!!)

        // PastRidesFragment, for example, sends "Fragment_PAST_DETAIL_RIDE" here.
        if (mFragmentName != null){

            initFragment(mBooking!!)
        }
    }

    private fun initBookingInfo(booking: PBooking) {

        BookingThumbnailView (
                this,
                this.findViewById<ConstraintLayout>(R.id.block_booking_info),
                booking
        )
    }

    private fun initFragment(booking : PBooking) {

        val parameterHashMap = HashMap<String, Any>()

        // Only the booking is forwarded to the hosted fragment, not the fragment name.
        parameterHashMap[EXTRA_BOOKING_DETAILS] = booking

        val fragmentDetailsNode = Nodes.getNodeFor(mFragmentName!!) as FragmentNavigationNode
        setFragmentTo(R.id.fragment_details_content, fragmentDetailsNode.getFragment(), parameterHashMap)

    }

}
