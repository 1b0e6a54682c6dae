/*
 * Builds the sheet for editing how many standard and wheelchair-access seats a booking has. The
 * two counts start from the booking and change only through the PlusOrMinusDelegate callbacks,
 * which the pickers tag so each value reaches the right field. An access-seat list is added only
 * when access is enabled and the booking carries a requested access count other than -1. That list
 * must be built before the standard picker, because its presence lowers the standard minimum from
 * 1 to 0. Callers read the counts back with the getters and can compare them to older values.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.changeseats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.seats.PickerView
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ChangeSeatsView(
    private val context: Context,
    private val mBooking : PBooking
) :  PlusOrMinusDelegate {

    /**
     * With a null root the inflated view has no parent yet; the caller attaches it through
     * getView.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_sheet_change_booking_passengers, null, false)

    // Picker View
    private lateinit var standardView: PickerView
    /**
     * Stays null when access seats are disabled or the territory defines no access extra, and the
     * standard picker reads that null to choose its minimum.
     */
    private var extraSeatsAdapter: ExtraSeatsAdapter? = null

    private var standardSeat: Int
    private var extraAccessSeat: Int

    companion object{
        /**
         * These strings are compared in the callbacks, and ExtraSeatsVH declares its own matching
         * access tag, so the two literals must stay equal.
         */
        private const val TAG_STANDARD_SEAT = "tag-standard-seat"
        private const val TAG_ACCESS_SEAT = "tag-access-seat"
    }

    init {
        // initial seat counts from the booking
        standardSeat = mBooking.standardSeat
        // May be -1, which the check below treats as "no access seats on this booking".
        extraAccessSeat = mBooking.accessExtraSeat.requestedAccessSeats

        initTitle()
        if(ParametersManager.isAccessEnabled && mBooking.accessExtraSeat.requestedAccessSeats != -1){
            initRecyclerSeats()
        }
        // Must come after initRecyclerSeats, since the standard minimum depends on
        // extraSeatsAdapter already being set.
        initStandardSeatView()
        initConfirmButton()
        initCancelButton()
    }

    // ---------------------------------------------------------------------------------------------
    // INTERFACE
    // ---------------------------------------------------------------------------------------------
    override fun onPlusClicked(newCurrentValue: Int, viewTag: String) {
        // The picker passes the already updated count, so the field is simply overwritten, and an
        // unknown tag is ignored.
        when(viewTag){
            TAG_ACCESS_SEAT -> {
                extraAccessSeat = newCurrentValue
            }
            TAG_STANDARD_SEAT -> {
                standardSeat = newCurrentValue
            }
        }
    }

    /**
     * Handled exactly like a plus click; only the new value matters.
     */
    override fun onMinusClicked(newCurrentValue: Int, viewTag: String) {
        when(viewTag){
            TAG_ACCESS_SEAT -> {
                extraAccessSeat = newCurrentValue
            }
            TAG_STANDARD_SEAT -> {
                standardSeat = newCurrentValue
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------

    fun getView(): View = view

    fun getStandardSeatsValue() : Int {
        return standardSeat
    }

    fun getAccessSeatsValue() : Int {
        return extraAccessSeat
    }

    /**
     * For example, with 2 seats booked originally and 3 now, 2 != 3 gives true.
     */
    fun isStandardSeatValueDifferent(oldCurrentValue: Int):Boolean{
        return oldCurrentValue != getStandardSeatsValue()
    }

    fun isAccessSeatValueDifferent(oldCurrentValue: Int):Boolean{
        return oldCurrentValue != getAccessSeatsValue()
    }

    fun areSeatsFilled() : Boolean{
        // For example, 0 standard and 1 access gives true, while 0 and 0 gives false.
        return getStandardSeatsValue() != 0 || getAccessSeatsValue() != 0
    }

    // ---------------------------------------------------------------------------------------------
    // INIT VIEWS
    // ---------------------------------------------------------------------------------------------
    private fun initTitle() {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_passenger_seats_title).text =
            context.getString(R.string.TITLE_PASSENGERS)
    }

    private fun initStandardSeatView() {
        // at least one standard seat unless access seats can be booked
        val min = if (extraSeatsAdapter != null) 0 else 1
        standardView = PickerView(
            context,
            this,
            view.findViewById<View>(R.id.view_standard_seats).findViewById(R.id.block_item_seat),
            TAG_STANDARD_SEAT,
            context.getString(R.string.LABEL_STANDARD_SEATS),
            min,
            ParametersManager.currentTerritoryParams.bookingFeatures.maxSeatsInBus,
            standardSeat
        )
    }


    private fun initRecyclerSeats() {
        // Both extras and access must be present; otherwise no adapter is made, and ExtraSeatsVH
        // depends on this for its non-null assertions.
        ParametersManager.currentTerritoryParams.extras?.let {
            if (it.access != null) {
                // One-element list, so the recycler shows a single access-seat row at position 0.
                extraSeatsAdapter = ExtraSeatsAdapter(context, arrayListOf(mBooking.accessExtraSeat), this)
                val layoutManager = LinearLayoutManager(context)
                view.findViewById<RecyclerView>(R.id.recycler_seats).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.recycler_seats).adapter = extraSeatsAdapter
            }
        }
    }

    private fun initConfirmButton() {
        view.findViewById<PUIButtonValidate>(R.id.btn_confirm).text =
            context.getString(R.string.ACTION_CONFIRM)
    }


    private fun initCancelButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_cancel).text =
            context.getString(R.string.ACTION_NAVIGATE_WITH_CANCEL)
    }
}
