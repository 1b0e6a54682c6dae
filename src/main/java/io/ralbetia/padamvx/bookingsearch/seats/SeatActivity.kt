/*
 * Lets the user choose how many standard seats, and, when the territory allows it, how many
 * wheelchair seats to request for the current booking search. initParam reads limits from the
 * territory parameters and starting counts from the search before any view is built. Each count
 * then gets its own PickerView, whose plus and minus callbacks return to this activity tagged by
 * row. Every callback stores the new count and re-checks the confirm button, which stays disabled
 * while the total is zero. Confirming writes the counts into the booking search service and closes
 * the screen.
 */
package io.ralbetia.padamvx.bookingsearch.seats

import android.os.Bundle
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.ralbetia_android_design_system_module.remove
import kotlinx.android.synthetic.main.activity_seat.*

/**
 * [SeatActivity] class allows to register the number of standard seats and the number of
 * reduced mobility seats for the current search.
 */
class SeatActivity : ActivityNode(), PlusOrMinusDelegate {

    private var standardSeatNumber = 0
    private var accessSeatNumber = 0
    // Stays false unless the territory extras hold an access block that is enabled and has a
    // maximum above zero. It decides both whether the wheelchair picker is built and whether its
    // count is saved.
    private var isAccessEnabled = false
    // This is only a default, because initParam always replaces it with the territory's
    // maxSeatsInBus.
    private var maxStandardSeat = 10
    private var maxAccessSeat = 2
    private var mStandardSeatView: PickerView? = null
    private var mAccessSeatView: PickerView? = null
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.PASSENGERS.rawValue()

    override val name: String = "Activity_SEATS_SELECTION"

    companion object {
        private const val TAG_STANDARD_SEAT = "tag-standard-seat"
        private const val TAG_ACCESS_SEAT = "tag-access-seat"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seat)
        title = getString(R.string.TITLE_PASSENGER_NUMBER)
        // The non-null assertion throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must run before initView, since the pickers are built from the limits and counts set
        // here.
        initParam()
        initView()
    }

    /**
     * Initializes parameters from the territory parameters and the
     * current booking search.
     */
    private fun initParam() {
        maxStandardSeat = ParametersManager.currentTerritoryParams.bookingFeatures.maxSeatsInBus
        standardSeatNumber = Ralbetia.bookingSearchService.search.requestedStandardSeats

        if (ParametersManager.currentTerritoryParams.extras != null
        ) {
            val access = ParametersManager.currentTerritoryParams.extras!!.access
            if (access != null) {
                maxAccessSeat = access.maxAccessSeatsInBus
                // For example, an access block that is enabled but has a maximum of 0 still leaves
                // the feature off.
                isAccessEnabled = access.isEnable && maxAccessSeat > 0
                val accessSeats = Ralbetia.bookingSearchService.search.requestedAccessSeats
                // A null requested count in the search starts the wheelchair picker at 0.
                accessSeatNumber = accessSeats ?: 0
            }
        }
    }

    private fun initView() {
        initSeatViews()
        initButtonValidate()
    }

    private fun initSeatViews() {
        initStandardSeatView()
        initExtrasSeatViewIfNeeded()
    }

    private fun initStandardSeatView() {
        mStandardSeatView = PickerView(
            this,
            this,
            block_standard_seat,
            TAG_STANDARD_SEAT,
            getString(R.string.LABEL_STANDARD_SEATS),
            0,
            maxStandardSeat,
            standardSeatNumber
        )
    }

    private fun initExtrasSeatViewIfNeeded() {
        if (isAccessEnabled) {
            mAccessSeatView = PickerView(
                this,
                this,
                block_access_seat,
                TAG_ACCESS_SEAT,
                getString(R.string.LABEL_WHEELCHAIR_SEATS),
                0,
                maxAccessSeat,
                accessSeatNumber
            )
        } else {
            // No wheelchair picker is created in this branch, so mAccessSeatView stays null.
            block_access_seat.remove()
        }
    }

    private fun initButtonValidate() {
        button_validate.text = getString(R.string.ACTION_CONFIRM)
        button_validate.isAllCaps = false
        manageButtonValidate()
    }

    // Called at start and after every picker change. The click listener is only attached once the
    // total is non-zero, and each new setOnClickListener call replaces the previous listener.
    private fun manageButtonValidate() {
        if (isSeatNumberPositive(standardSeatNumber, accessSeatNumber)) {
            button_validate.enable()
            manageOnClickButtonValidate()
        } else {
            button_validate.disable()
        }
    }

    private fun manageOnClickButtonValidate() {
        button_validate.setOnClickListener {
            Ralbetia.bookingSearchService.setRequestedSeats(standardSeatNumber)
            // The access count is only written when the feature is enabled, so otherwise the
            // search's access value is left as it was.
            if (isAccessEnabled) {
                Ralbetia.bookingSearchService.setRequestedAccessSeats(accessSeatNumber)
            }
            finish()
        }
    }

    /**
     * Checks if the total of the input seat numbers isn't zero.
     *
     * @param seatNumber numbers of different types of seats that passengers may occupy
     * @return true if the total of the input seat numbers isn't zero
     */
    private fun isSeatNumberPositive(vararg seatNumber: Int): Boolean {
        // Sums every count passed in: (0, 0) gives 0 and returns false, while (2, 1) gives 3 and
        // returns true.
        var seatNumberTotal = 0
        for (seatNb in seatNumber) {
            seatNumberTotal += seatNb
        }
        return seatNumberTotal != 0
    }

    // The tag identifies which PickerView fired. The new count replaces the stored one, the event
    // goes to analytics only when an analytics manager exists, and the confirm button is then
    // re-checked.
    override fun onPlusClicked(newCurrentValue: Int, viewTag: String) {
        when (viewTag) {
            TAG_STANDARD_SEAT -> {
                standardSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(
                    SCREEN_NAME,
                    TAG_STANDARD_SEAT,
                    PAnalyticsManager.DataType.TYPE,
                    getString(R.string.STANDARD_SEATS)
                )
            }
            TAG_ACCESS_SEAT -> {
                accessSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(
                    SCREEN_NAME,
                    TAG_ACCESS_SEAT,
                    PAnalyticsManager.DataType.TYPE,
                    getString(R.string.ACCESS_SEATS)
                )
            }
        }

        manageButtonValidate()
    }

    // Follows the same steps as onPlusClicked but reports the event with DataType.CLIC instead of
    // DataType.TYPE.
    override fun onMinusClicked(newCurrentValue: Int, viewTag: String) {
        when (viewTag) {
            TAG_STANDARD_SEAT -> {
                standardSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(
                    SCREEN_NAME,
                    TAG_STANDARD_SEAT,
                    PAnalyticsManager.DataType.CLIC,
                    getString(R.string.STANDARD_SEATS)
                )
            }
            TAG_ACCESS_SEAT -> {
                accessSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(
                    SCREEN_NAME,
                    TAG_ACCESS_SEAT,
                    PAnalyticsManager.DataType.CLIC,
                    getString(R.string.ACCESS_SEATS)
                )
            }
        }
        manageButtonValidate()
    }
}
