/*
 * Lets the user pick a replacement proposition for an existing booking and sends that choice to
 * the backend as the booking's change. onCreate unpacks the booking, request id, propositions and
 * searched date from the intent's serialized map, then builds a summary of the pickup and dropoff,
 * a propositions slider and a line showing the searched date and time. The slider calls back
 * through the delegate methods: a selection arms the validate button, and validation calls
 * changeBookingValidate with the stored request id and booking id. On success the returned booking
 * is passed along while jumping to the my-ride node; on failure an error dialog is shown.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking

import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.PropositionsSliderDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.utils.views.bookinginfo.PickupDropoffView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText

import kotlinx.android.synthetic.main.activity_change_booking_date_propositions.*

import java.text.DateFormat
import java.util.Date

class ChangeBookingDatePropositionsActivity : ActivityNode(), PropositionsSliderDelegate
{
    companion object
    {
        // Keys of the HashMap carried in the intent. EXTRA_BOOKING is only written, for the next
        // screen, while the incoming booking is read from EXTRA_TEST.
        private const val EXTRA_BOOKING = "extra-booking"
        private const val EXTRA_DATE_SEARCH = "extra-date-search"
        private const val EXTRA_PROPOSITIONS = "extra-propositions"
        private const val EXTRA_REQUEST_ID = "extra-request-id"
        private const val EXTRA_RESTRICTION_TYPE = "extra-restriction-type"
        private const val EXTRA_TEST = "extra-test"
    }

    //region ----- Vars -----

    override val name: String
        get() = "Activity_MODIFY_BOOKING_PROPOSITIONS"

    // Set in onCreate before any view or callback can use it; its id and nodes feed both the
    // summary view and the validate request.
    private lateinit var mBookingToChange: PBooking
    // Stays -1 until onCreate reads the request id; it is sent unchanged as the first argument of
    // changeBookingValidate.
    private var mRequestId: Int = -1

    //endregion

    //region ----- Callbacks PropositionsSliderDelegate -----

    override fun propositionSelected(proposition: PProposition)
    {
        // Selecting only arms the button; the change is sent to the backend when validation
        // happens.
        manageValidateButton(proposition)
    }

    override fun propositionValidated(proposition: PProposition)
    {
        validateChangeBooking(proposition)
    }

    //endregion

    //region ----- Life Cycle -----

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_booking_date_propositions)
        // Every cast below is unchecked, so a missing entry or one of another type throws here and
        // the screen never opens.
        val extraHashMap: HashMap<String, Any> = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<String, Any>

        mBookingToChange = extraHashMap[EXTRA_TEST] as PBooking
        mRequestId = (extraHashMap[EXTRA_REQUEST_ID] as Int)
        val propositions = extraHashMap[EXTRA_PROPOSITIONS] as List<PProposition>
        val dateSearch = extraHashMap[EXTRA_DATE_SEARCH] as Date
        val dateSearchType = extraHashMap[EXTRA_RESTRICTION_TYPE] as TimeRestrictionType

        initView(mBookingToChange.pickupNode, mBookingToChange.dropoffNode, propositions, dateSearch, dateSearchType)
    }

    //endregion

    //region ----- View init -----

    private fun initView(bookingPickup: PNode, bookingDropoff: PNode, propositions: List<PProposition>, dateSearch: Date, dateSearchType: TimeRestrictionType)
    {
        initBookingResumeView(bookingPickup, bookingDropoff)
        initPropositionsView(propositions)
        initDateSearchText(dateSearch, dateSearchType)
    }

    private fun initDateSearchText(dateSearch: Date, type: TimeRestrictionType)
    {
        val date = DateFormatter.formatDateWithoutYear(dateSearch)
        val time = DateFormatter.formatTime(dateSearch, DateFormat.SHORT)
        val tagFrom = getString(R.string.LABEL_FOR_DATE_AT_TIME)

        // The label receives the formatted date as its first argument and the short-style time as
        // its second. The restriction type is accepted by this method but does not change the
        // text.
        tv_date_search.text = String.format(tagFrom, date, time)
        tv_date_search.setBoldText()
        tv_date_search.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    private fun initBookingResumeView(bookingPickup: PNode, bookingDropoff: PNode)
    {
        initBookingResumeTitle()
        initNodesInformationView(bookingPickup, bookingDropoff)
    }

    private fun initBookingResumeTitle()
    {
        tv_change_booking_resume_title.text = getString(R.string.TITLE_MODIFY_BOOKING)
        tv_change_booking_resume_title.setBoldText()
        tv_change_booking_resume_title.isAllCaps = true
        tv_change_booking_resume_title.setTextColor(ContextCompat.getColor(this, R.color.colorText))
    }

    private fun initNodesInformationView(pickupNode: PNode, dropoffNode: PNode)
    {
        PickupDropoffView(this, block_nodes_information, pickupNode, dropoffNode)
    }

    private fun initPropositionsView(propositions: List<PProposition>)
    {
        // This activity is passed as the delegate, so selections and validations from the slider
        // come back to the two callbacks above.
        val view = RidePropositionsView(this, this, block_propositions, propositions)
        view.hideWalkingTimes()
        view.hideNodesInformation()
    }

    private fun initValidateTextButton()
    {
        btn_validate.text = getString(R.string.ACTION_VALIDATE)
    }

    //endregion

    //region ----- Manage ValidateButton -----

    private fun manageValidateButton(selectedProposition: PProposition)
    {
        // The label is set again on each selection. No click listener is attached here until a
        // first selection arrives.
        initValidateTextButton()
        manageOnClickValidateButton(selectedProposition)
    }

    private fun manageOnClickValidateButton(selectedProposition: PProposition)
    {
        // Each selection replaces the previous listener, so a click validates only the latest
        // selected proposition.
        btn_validate.setOnClickListener {
            propositionValidated(selectedProposition)
        }
    }

    //endregion

    //region ----- Change Booking Validate -----

    private fun validateChangeBooking(selectedProposition: PProposition)
    {
        // The dialog is dismissed in both callbacks, so it stays up until the request either
        // succeeds or fails.
        val dialogLoading = Toolbox.showLoadingDialog(this)
        Ralbetia.api.changeBookingValidate(
                mRequestId,
                mBookingToChange.id,
                selectedProposition.id,
                { response ->
                    dialogLoading.dismiss()
                    // The response JSON is stored as a string under EXTRA_BOOKING, so the target
                    // node receives a serializable value, not a booking object.
                    val extraHashMap: HashMap<String, Any> = HashMap()
                    extraHashMap[EXTRA_BOOKING] = response.json.toString()
                    Toast.makeText(this, getText(R.string.LABEL_BOOKING_MODIFIED), Toast.LENGTH_SHORT).show()
                    jumpTo(DeepNodes.myRide, extraHashMap)
                },
                { error, code ->
                    dialogLoading.dismiss()
                    // The error text comes from the API callback; the numeric code is not used in
                    // this branch, and the screen stays open so another proposition can be tried.
                    Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
                }
        )
    }

    //endregion
}
