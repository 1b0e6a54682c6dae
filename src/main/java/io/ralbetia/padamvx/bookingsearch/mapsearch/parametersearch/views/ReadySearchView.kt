/*
 * Builds the search panel shown once a search is ready to send, and swaps it into the given
 * parent, replacing whatever the parent held. Departure and destination text and icons come from
 * the Search passed in. The date, time and seat labels instead read the shared search held by
 * Ralbetia.bookingSearchService. Each tap first records a click event under SCREEN_NAME, then
 * hands off to the InputDelegate listener or to the booking search service. The Go button is shown
 * and wired only when isReady is true, and it starts a search request behind a loading dialog.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonGo
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewRideParams
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSearchType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.getString
import io.ralbetia.utils.isNotNullOrEmpty
import io.ralbetia.utils.stringTag
import java.text.DateFormat
import java.util.Date

/**
 * Builds and wires its whole view in the constructor, so an instance needs no further calls after
 * creation.
 */
class ReadySearchView(
    private val context: Activity,
    private val listener: InputDelegate,
    parent: ViewGroup,
    data: PBookingSearchService.Search,
    private val isReady: Boolean = false
) {

    /**
     * Inflated with attachToRoot false so the init block can clear the parent before adding this
     * view itself.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_search_ready, parent, false)
    /**
     * Screen key for the APPEAR event and for every click event sent from this view.
     */
    val SCREEN_NAME = PVXAnalyticsManager.Screen.SEARCH_RIDE.rawValue()

    /**
     * All widgets are looked up on the detached view, so filling them works before the view is
     * attached. Clearing the parent first leaves this panel as its only child.
     */
    init {
        initView(data)
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView(data: PBookingSearchService.Search) {
        initFromTextField(data)
        initToTextField(data)
        initCalendarButton()
        initSeatsButton()
        initGoButton()
        initSwapButton()

        // analyticsManager is nullable; when it is null, no appearance event is sent.
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
    }

    /**
     * The button's text and click listener are set only on the shown path; a hidden button is left
     * without them.
     */
    private fun initGoButton() {
        if (isReady)
            showGoButton()
        else
            hideGoButton()
    }

    private fun initCalendarButton() {
        initCalendarText()
        manageOnClickCalendarButton()
    }

    private fun initCalendarText() {
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorText
            )
        )

        // The date comes from the service's current search, not from the data parameter used for
        // the addresses.
        val dateBooking: Date = Ralbetia.bookingSearchService.search.dateTime
        val dateString: String =
            DateFormatter.formatDateWithoutYear(dateBooking)
        val timeString: String =
            DateFormatter.formatTime(dateBooking, DateFormat.SHORT)
        val typeDate: String =
            Ralbetia.bookingSearchService.search.timeRestriction.value
        // A booking dated today uses the cropped "today" label; any other day uses the formatted
        // date without the year.
        val text = when {
            isDateToday(dateBooking) -> context.getString(R.string.LABEL_TODAY_CROP)
            else -> dateString
        }
        // ASAP mode ignores the date entirely. Otherwise the label joins the day text, the
        // typeDate value resolved through the getString helper, and the short time, e.g. "<today
        // label>. <resolved typeDate> 14:30".
        val tvText = when {
            isAsapMode() -> view.context.getString(R.string.LABEL_ASAP)
            else -> "$text. ${getString(context, typeDate)} $timeString"
        }
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).text = tvText
    }

    private fun isAsapMode() =
        Ralbetia.bookingSearchService.search.requestType == RequestType.NEXT_SERVICE

    /**
     * Compares the short-format date strings, so any two times on the same calendar day match and
     * the time of day is ignored.
     */
    private fun isDateToday(date: Date): Boolean =
        DateFormatter.formatDate(date, DateFormat.SHORT) ==
                DateFormatter.formatDate(Date(), DateFormat.SHORT)

    private fun initSeatsButton() {
        // Missing access seats count as 0, so 2 standard seats and null access seats give 2, and 2
        // plus 1 give 3.
        val seatsNumber = getSeatsNumber(
            Ralbetia.bookingSearchService.search.requestedStandardSeats,
            Ralbetia.bookingSearchService.search.requestedAccessSeats ?: 0
        )
        // The localized label carries a format placeholder that the seat total fills.
        val seats = context.getString(R.string.LABEL_PASSENGER_NUMBER).format(seatsNumber)
        view.findViewById<PUITextviewRideParams>(R.id.tv_seats).text = seats
        manageOnClickSeatsButton()
    }

    private fun initFromTextField(data: PBookingSearchService.Search) {
        initFromText(data)
        manageOnClickFromTextfield()
    }

    private fun initToTextField(data: PBookingSearchService.Search) {
        initToText(data)
        manageOnClickToTextfield()
    }

    private fun initFromText(data: PBookingSearchService.Search) {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).hint =
            context.getString(R.string.PLACEHOLDER_DEPARTURE)
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).text =
            getAddress(data.departure)
        // The icon is applied only when one was resolved, because drawable lookups return nullable
        // values.
        val icon = getIcon(true, data.departure)
        if (icon != null) {
            view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).setStartIcon(icon)
        }
    }

    private fun initToText(data: PBookingSearchService.Search) {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).hint =
            context.getString(R.string.PLACEHOLDER_DESTINATION)
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).text =
            getAddress(data.destination)
        val icon = getIcon(false, data.destination)
        if (icon != null) {
            view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setStartIcon(icon)
        }
    }

    /**
     * Node positions get pickup or dropoff node icons, and favorites get a tinted heart in the
     * pickup or dropoff colour. Search, map, geolocation, history and absent positions share the
     * departure or arrival dot.
     */
    private fun getIcon(isPickup: Boolean, position: LocationPosition?): Drawable? {
        return when (position?.type) {
            PositionType.NODE -> ContextCompat.getDrawable(
                context,
                if (isPickup) R.drawable.ralbetia_ic_node_pickup else R.drawable.ralbetia_ic_node_dropoff
            )
            PositionType.GOOGLE,
            PositionType.MAP,
            PositionType.GEOLOCATION,
            PositionType.HISTORY -> if (isPickup) {
                ContextCompat.getDrawable(context, R.drawable.dot_departure)
            } else ContextCompat.getDrawable(context, R.drawable.dot_arrival)
            PositionType.FAVORITE -> Toolbox.tint(
                context, R.drawable.ic_favorite,
                if (isPickup) R.color.colorPickup else R.color.colorDropoff
            )
            null -> {
                if (isPickup) {
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.dot_departure
                    )
                } else ContextCompat.getDrawable(context, R.drawable.dot_arrival)
            }
        }
    }

    /**
     * Node, geolocation and history positions show their own name. Search, map and favorite
     * positions prefer the inner position's name and fall back to its address when that name is
     * null or empty. A null position gives an empty string.
     */
    private fun getAddress(position: LocationPosition?): String? {
        return when (position?.type) {
            PositionType.NODE,
            PositionType.GEOLOCATION,
            PositionType.HISTORY -> position.name

            PositionType.GOOGLE,
            PositionType.MAP,
            PositionType.FAVORITE -> if (position.position.name.isNotNullOrEmpty())
                position.position.name else position.position.address
            null -> ""
        }
    }

    private fun initGoTextButton() {
        view.findViewById<PUIButtonGo>(R.id.button_go).text =
            context.getString(R.string.ACTION_SEARCH)
    }

    /**
     * The swap image is set in code each time the view is built.
     */
    private fun initSwapButton() {
        view.findViewById<ImageView>(R.id.btn_swap_positions)
            .setImageDrawable(context.getDrawable(R.drawable.ic_double_direction))
        manageOnClickSwapButton()
    }

    private fun showGoButton() {
        view.findViewById<PUIButtonGo>(R.id.button_go).visibility = View.VISIBLE
        initGoTextButton()
        manageOnClickGoButton()
    }

    private fun hideGoButton() {
        view.findViewById<PUIButtonGo>(R.id.button_go).visibility = View.GONE
    }

    private fun manageOnClickSwapButton() {
        // Swapping is delegated to the shared search service; this listener changes no text in
        // this view.
        view.findViewById<ImageView>(R.id.btn_swap_positions).setOnClickListener {
            Ralbetia.bookingSearchService.swapPositions()
        }
    }

    /**
     * The loading dialog is dismissed in both the success and the failure callback, so it cannot
     * outlive the request.
     */
    private fun manageOnClickGoButton() {
        view.findViewById<PUIButtonGo>(R.id.button_go).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())

            val dialog = Toolbox.showLoadingDialog(context)
            Ralbetia.bookingSearchService.searchRequest({
                dialog.dismiss()
            }, { message, code ->
                dialog.dismiss()
                // The failure callback passes the message and a numeric code. Only 745 gets a
                // two-action dialog; any other code shows the message with a single OK button.
                when (code) {
                    // Error 745 offers a link to the territory's lines info page
                    745 -> Toolbox.showErrorDialog(
                        context, message,
                        knowMoreText = context.getString(R.string.ACTION_KNOWMORE),
                        dialogPositiveTitle = context.getString(R.string.ACTION_CLOSE),
                        afterKnowMoreAction = {
                            ParametersManager.currentTerritoryParams.zoneInfos.linesInfoURL?.let { linesInfoURL ->
                                Toolbox.startIntentBrowser(context, linesInfoURL)
                            }
                        }
                    )
                    else -> Toolbox.showErrorDialog(
                        context,
                        message,
                        dialogPositiveTitle = context.getString(R.string.ACTION_OK)
                    )
                }
            })
        }
    }

    /**
     * Calendar and seat taps only forward to the listener; picking values is handled outside this
     * view.
     */
    private fun manageOnClickCalendarButton() {
        view.findViewById<PUITextviewRideParams>(R.id.tv_calendar).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            listener.onClickCalendar()
        }
    }

    private fun manageOnClickSeatsButton() {
        view.findViewById<PUITextviewRideParams>(R.id.tv_seats).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            listener.onClickSeats()
        }
    }

    private fun manageOnClickFromTextfield() {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            // Sends the departure field's current text, which is empty when the departure position
            // was null, and flags it with true.
            val text = view.findViewById<PUITextviewSearchType>(R.id.tv_search_from).text.toString()
            listener.onClickInput(text, true)
        }
    }

    private fun manageOnClickToTextfield() {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, it.stringTag())
            val text = view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).text.toString()
            // The destination tap omits the second argument, so the listener's default for it
            // applies.
            listener.onClickInput(text)
        }
    }

    /**
     * Sums any number of seat counts. Called with no arguments it returns 0, and it adds no bounds
     * check.
     */
    private fun getSeatsNumber(vararg seatNumber: Int): Int {
        var seats = 0
        seatNumber.forEach {
            seats += it
        }
        return seats
    }
}
