/*
 * Routes an incoming link to an app screen. A link arrives either as a URI on the launch intent or
 * as a data map that holds a path under EXTRA_DEEPLINK_PATH. Both routes end in dispatch, which
 * picks a Deeplink by path and then checks the size and keys of the data. Search links store a
 * search in the booking search service, and ride-detail and booking links first fetch data from
 * the backend. A success opens the splash page with the path and data wrapped in one map. When
 * dispatch finds no case for the path and data, it goes to goToHome, either at once or later when
 * a backend call fails.
 */
package io.ralbetia.padamvx.navigation.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.isNotNullOrEmpty

/**
 * Started either through generateDeeplinkIntent with a data map or with a URI on its intent;
 * onCreate chooses the route with hasDeeplinkPath.
 */
class DeeplinkDispatcher : ActivityNode(true, false) {
    companion object {
        // PARAM KEYS
        const val PARAM_TOKEN = "token"

        /**
         * Search link keys: either both address keys or all four coordinate keys must be
         * non-empty, as hasMandatoryDataForSearchDeeplink checks; display names, seats and times
         * are optional extras.
         */
        const val PARAM_DEPARTURE_ADDRESS = "departure_address"
        const val PARAM_DESTINATION_ADDRESS = "destination_address"
        const val PARAM_DEPARTURE_DISPLAY_NAME = "departure_display_name"
        const val PARAM_ARRIVAL_DISPLAY_NAME = "arrival_display_name"
        const val PARAM_REQUESTED_SEATS = "requested_seats"
        const val PARAM_REQUESTED_DEPARTURE_TIME = "requested_departure_time"
        const val PARAM_REQUESTED_ARRIVAL_TIME = "requested_arrival_time"
        const val PARAM_DEPARTURE_LAT = "departure_latitude"
        const val PARAM_DEPARTURE_LNG = "departure_longitude"
        const val PARAM_DESTINATION_LAT = "destination_latitude"
        const val PARAM_DESTINATION_LNG = "destination_longitude"

        /**
         * Ride-detail keys: both must be non-empty, and the proposition id is later parsed as an
         * integer to pick one proposition.
         */
        const val PARAM_REQUEST_ID = "request_id"
        const val PARAM_PROPOSITION_ID = "proposition_id"

        /**
         * Booking and reservation links carry exactly one key, and dispatch reads booking_id
         * first.
         */
        const val PARAM_BOOKING_ID = "booking_id"
        const val PARAM_RESERVATION_ID = "reservation_id"

        // EXTRA KEYS
        const val EXTRA_DEEPLINK_PATH = "extra-deeplink-path"
        /**
         * In the map that wrapDeeplinkData builds for the splash page, this key holds the link's
         * data next to the path.
         */
        const val EXTRA_DEEPLINK_DATA = "extra-deeplink-data"

        /**
         * Booking and reservation paths both lead to DeepNodes.myRide; every other path, HOME
         * included, gives null.
         */
        fun getDeepNode(deeplink: String): DeepNode? {
            if (deeplink == Deeplink.RESERVATION.path || deeplink == Deeplink.BOOKING.path) {
                return DeepNodes.myRide
            }

            return null
        }

        fun generateDeeplinkIntent(context: Context, data: HashMap<String, Any?>? = null): Intent {
            val intent = Intent(context, DeeplinkDispatcher::class.java)
            intent.putExtra(EXTRA_HASHMAP, data)
            // The assignment replaces all flags with FLAG_ACTIVITY_NEW_TASK, which Android needs
            // to start an activity from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            return intent
        }
    }

    override val name = Nodes.ACTIVITY_DEEPLINK_MANAGER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When hasDeeplinkPath is true, the URI on the intent is never read.
        if (hasDeeplinkPath()) {
            dispatchFromIntent()
        } else {
            dispatchFromDeeplink()
        }
    }

    private fun dispatchFromIntent() {
        // When getData gives null, nothing is dispatched; when the map lacks a String path, the
        // link goes home. An unknown path still dispatches, as HOME, through getDeeplink.
        this.getData()?.also { data ->
            (data[EXTRA_DEEPLINK_PATH] as? String)?.also { deeplinkPath ->
                val deeplink = getDeeplink(deeplinkPath)
                val deeplinkData = getDeeplinkData()
                dispatch(deeplink, deeplinkData)
            } ?: goToHome()
        }
    }

    private fun dispatchFromDeeplink() {
        intent.data?.let { uri ->
            uri.scheme?.also { scheme ->
                if (!isDeeplinkSchemeManaged(scheme)) return

                val deeplink = getDeeplinkFromUri(uri)
                val data = retrieveDataFromDeeplink(uri)
                dispatch(deeplink, data)
            }
        } ?: goToHome()
    }

    /**
     * Exact, case-sensitive comparison against the two accepted schemes.
     */
    private fun isDeeplinkSchemeManaged(scheme: String): Boolean {
        return when (scheme) {
            "exampleapp", "deeplinks.example" -> true
            else -> false
        }
    }

    private fun goToHome() {
        startOver()
    }

    /**
     * Each branch that takes the link clears goHomeIfNeeded, and a link that no branch accepts
     * reaches goToHome at the end. Data sizes are compared with the Deeplink's paramList, so an
     * extra or unknown query key can make a link fail its size check.
     */
    private fun dispatch(deeplink: Deeplink, data: HashMap<String, Any?>?) {
        var goHomeIfNeeded = true
        when (deeplink) {
            Deeplink.HOME -> {
                // HOME is also the fallback for unknown paths and URIs without a host, so these
                // checks decide what a plain link does. At size 2 the two cases cannot both match:
                // a size-2 search needs both address keys, which leaves no room for request_id and
                // proposition_id. Example: departure_address and destination_address alone start a
                // search, and request_id and proposition_id alone open ride details.
                data?.also { d ->
                    // Deeplink data cases :
                    // - To create a booking search by address
                    // - To create a booking search by coordinates
                    if ((d.size >= 2 && d.size <= (deeplink.paramList!!.size - 2)) && hasMandatoryDataForSearchDeeplink(d)) {
                        // For address links the search is stored later by the geocoding callbacks,
                        // while the splash page opens right away without wrapped data, since
                        // wrapDeeplinkData turns null into null.
                        prepareSearchData(d)
                        goHomeIfNeeded = false
                        navigateToSplash(deeplink, null)
                    }

                    // To go to ride details
                    if (d.size == 2 && hasMandatoryDataForRideDetails(d)) {
                        dispatchWithRideDetailData(deeplink, d)
                        goHomeIfNeeded = false
                    }
                }
            }
            Deeplink.BOOKING, Deeplink.RESERVATION -> {
                data?.also { d ->
                    if (d.size == 1) {
                        var id: Int? = (d[PARAM_BOOKING_ID] as? String)?.toIntOrNull() ?: (d[PARAM_RESERVATION_ID] as? String)?.toIntOrNull()
                        // booking_id is read first; reservation_id is used only when booking_id is
                        // absent or not a number. With neither a number, the link goes home.
                        // Cleared before the asynchronous call, as goToHome below runs before it answers.
                        id?.also { bookingId -> goHomeIfNeeded = false; prepareBookingData(bookingId) { b -> navigateToSplash(deeplink, b) } }
                    }
                }
            }
            Deeplink.RESET_PASSWORD -> {
                // The size must equal paramList's size exactly, so a reset link with a missing or
                // an extra query key goes home.
                data?.also { d ->
                    if (d.size == deeplink.paramList!!.size) {
                        // The parsed token is handed on like the other links' data.
                        navigateToSplash(deeplink, parseDeeplinkData(deeplink, data))
                        goHomeIfNeeded = false
                    }
                }
            }
            Deeplink.RIDE_DETAILS -> {
                data?.also { d ->
                    if (d.size == deeplink.paramList!!.size) {
                        dispatchWithRideDetailData(deeplink, data)
                        goHomeIfNeeded = false
                    }
                }
            }
            else -> {}
        }

        // Runs only if no branch above accepted the link.
        if (goHomeIfNeeded) goToHome()
    }

    /**
     * With null or empty data the splash page gets null instead of a map.
     */
    private fun navigateToSplash(deeplink: Deeplink, data: HashMap<String, Any?>?) {
        navigateTo(Nodes.splashPage, wrapDeeplinkData(deeplink.path, data))
    }

    /**
     * The as? casts make any non-String value count as missing. Example: both addresses plus
     * destination_latitude alone still passes, on the addresses.
     */
    private fun hasMandatoryDataForSearchDeeplink(data: HashMap<String, Any?>): Boolean {
        val departureAddress = data[PARAM_DEPARTURE_ADDRESS] as? String
        val destinationAddress = data[PARAM_DESTINATION_ADDRESS] as? String
        val departureLat = data[PARAM_DEPARTURE_LAT] as? String
        val departureLng = data[PARAM_DEPARTURE_LNG] as? String
        val destinationLat = data[PARAM_DESTINATION_LAT] as? String
        val destinationLng = data[PARAM_DESTINATION_LNG] as? String

        return (departureAddress.isNotNullOrEmpty() && destinationAddress.isNotNullOrEmpty()) ||
                (departureLat.isNotNullOrEmpty() && departureLng.isNotNullOrEmpty() &&
                        destinationLat.isNotNullOrEmpty() && destinationLng.isNotNullOrEmpty())
    }

    /**
     * Keeps only the entries whose key appears in the Deeplink's paramList and drops any other
     * query key; an empty map gives an empty map.
     */
    private fun parseDeeplinkData(deeplink: Deeplink, data: HashMap<String, Any?>): HashMap<String, Any?> {
        val parsedData = HashMap<String, Any?>()

        if (data.isNotEmpty()) {
            for (entry in data.entries) {
                for (i in 0 until deeplink.paramList!!.size) {
                    if (entry.key == deeplink.paramList!![i]) {
                        parsedData[entry.key] = entry.value!!
                    }
                }
            }
        }

        return parsedData
    }

    /**
     * The path goes under EXTRA_DEEPLINK_PATH, the same key dispatchFromIntent reads the path
     * from, and the data goes under EXTRA_DEEPLINK_DATA.
     */
    private fun wrapDeeplinkData(path: String, data: HashMap<String, Any?>?): HashMap<String, Any?>? {
        return data?.let {
            if (data.isNotEmpty()) {
                val hashMap = HashMap<String, Any?>()
                hashMap[EXTRA_DEEPLINK_PATH] = path
                hashMap[EXTRA_DEEPLINK_DATA] = data

                return hashMap
            } else null
        }
    }

    /**
     * Copies each query name with its decoded value. For a name given twice, getQueryParameter
     * returns the first value, so each name has one entry. A URI without a query gives null rather
     * than an empty map, which makes every branch in dispatch that needs data skip and go home.
     */
    private fun retrieveDataFromDeeplink(uri: Uri): HashMap<String, Any?>? {
        val data = HashMap<String, Any?>()

        for (param in uri.queryParameterNames) {
            if (param != null) {
                data[param] = uri.getQueryParameter(param)
            }
        }

        return if (data.isEmpty()) null else data
    }

    private fun getDeeplinkFromUri(uri: Uri): Deeplink {
        // The path is host plus URI path, so "userzone/reset-password" can match too.
        return uri.host?.let { host ->
            getDeeplink((host + uri.path.orEmpty()).trimEnd('/'))
        } ?: Deeplink.HOME
    }

    /**
     * Linear scan over all Deeplink values by exact path. A path with no match is treated as HOME,
     * so its query keys alone decide the outcome.
     */
    private fun getDeeplink(path: String): Deeplink {
        for (d in Deeplink.values()) {
            if (d.path == path) {
                return d
            }
        }

        return Deeplink.HOME
    }

    // region Home Deeplink
    private fun wrapDataInMap(key: String, value: Any?): HashMap<String, Any?>? {
        // Returns null rather than an empty map when value is null.
        var hashMap: HashMap<String, Any?>? = null

        value?.also {
            hashMap = HashMap()
            hashMap!![key] = value
        }

        return hashMap
    }

    /**
     * There are two routes. When all four coordinates are given, they are parsed directly and the
     * search is stored at once. Otherwise both addresses are geocoded and the search is stored
     * only after both lookups answer.
     */
    private fun prepareSearchData(deeplinkData: HashMap<String, Any?>) {
        val search = PBookingSearchService.Search()
        search.departure = PPosition()
        search.destination = PPosition()

        val departureLat = deeplinkData[PARAM_DEPARTURE_LAT] as? String
        val departureLng = deeplinkData[PARAM_DEPARTURE_LNG] as? String
        val destinationLat = deeplinkData[PARAM_DESTINATION_LAT] as? String
        val destinationLng = deeplinkData[PARAM_DESTINATION_LNG] as? String

        // Coordinates win when a link gives both coordinates and addresses.
        if (departureLat.isNotNullOrEmpty() && departureLng.isNotNullOrEmpty() &&
                destinationLat.isNotNullOrEmpty() && destinationLng.isNotNullOrEmpty()) {
            val departureDisplayName = deeplinkData[PARAM_DEPARTURE_DISPLAY_NAME] as? String
            val arrivalDisplayName = deeplinkData[PARAM_ARRIVAL_DISPLAY_NAME] as? String

            // A coordinate that is not a number leaves the search as it was.
            search.departure!!.position.latitude = departureLat!!.toDoubleOrNull() ?: return
            search.departure!!.position.longitude = departureLng!!.toDoubleOrNull() ?: return
            // The address field holds the raw latitude and longitude joined by &; for example,
            // 48.85 and 2.35 give 48.85&2.35.
            search.departure!!.position.address = departureLat + "&" + departureLng
            departureDisplayName?.also { search.departure!!.position.name = departureDisplayName }
            search.destination!!.position.latitude = destinationLat!!.toDoubleOrNull() ?: return
            search.destination!!.position.longitude = destinationLng!!.toDoubleOrNull() ?: return
            search.destination!!.position.address = destinationLat + "&" + destinationLng
            arrivalDisplayName?.also { search.destination!!.position.name = arrivalDisplayName }

            completeSearch(search, deeplinkData)
        } else {
            // This branch is reached only after hasMandatoryDataForSearchDeeplink passed without
            // all four coordinates, so both addresses are non-empty here.
            val departureAddress = deeplinkData[PARAM_DEPARTURE_ADDRESS] as? String
            val destinationAddress = deeplinkData[PARAM_DESTINATION_ADDRESS] as? String
            // Shared by both geocoding callbacks: whichever call answers first, only the second
            // success brings it to 2 and stores the search. If either lookup fails, the count
            // stays below 2 and the search is never stored.
            var positionsFound = 0

            // Obtaining departure position before completing the search
            Ralbetia.googleAPI.getPlaceCoordinatesFromAddress(departureAddress!!, { latitude, longitude ->
                search.departure!!.position.address = departureAddress
                search.departure!!.position.latitude = latitude
                search.departure!!.position.longitude = longitude
                positionsFound++

                completeSearchAfterValidation(positionsFound, search, deeplinkData)
            }, {
                // No match found: the search is left incomplete
            })

            // Obtaining destination position before completing the search
            Ralbetia.googleAPI.getPlaceCoordinatesFromAddress(destinationAddress!!, { latitude, longitude ->
                search.destination!!.position.address = destinationAddress
                search.destination!!.position.latitude = latitude
                search.destination!!.position.longitude = longitude
                positionsFound++

                completeSearchAfterValidation(positionsFound, search, deeplinkData)
            }, {
                // No match found: the search is left incomplete
            })
        }
    }

    private fun completeSearch(search: PBookingSearchService.Search, deeplinkData: HashMap<String, Any?>) {
        // A departure time that formatDate turns into a date wins and returns early, so any
        // requested arrival time is then ignored. An arrival time is used only when the departure
        // time is absent or does not format. Seats that are not an integer are skipped.
        addOptionalSearchDataIfNeeded(search, deeplinkData)
        Ralbetia.bookingSearchService.search = search
    }

    // Method to add requested time and seats to search if needed
    private fun addOptionalSearchDataIfNeeded(search: PBookingSearchService.Search, deeplinkData: HashMap<String, Any?>) {
        (deeplinkData[PARAM_REQUESTED_SEATS] as? String)?.also { requestedSeats -> requestedSeats.toIntOrNull()?.also { search.requestedStandardSeats = it } }

        (deeplinkData[PARAM_REQUESTED_DEPARTURE_TIME] as? String)?.also { requestedDepartureTime ->
            DateFormatter.formatDate(requestedDepartureTime)?.also { departureDate -> search.dateTime = departureDate; search.requestType = RequestType.DATE; return }
        }

        (deeplinkData[PARAM_REQUESTED_ARRIVAL_TIME] as? String)?.also { requestedArrivalTime -> setArrivalDateTimeInSearchIfNeeded(search, requestedArrivalTime) }
                ?: setArrivalDateTimeInSearchIfNeeded(search, null)
    }

    /**
     * Unlike a departure time, an arrival time also sets TimeRestrictionType.ARRIVAL. A null time,
     * or one that formatDate turns into no date, leaves the search unchanged.
     */
    private fun setArrivalDateTimeInSearchIfNeeded(search: PBookingSearchService.Search, requestedArrivalTime: String?) {
        requestedArrivalTime?.also {
            DateFormatter.formatDate(requestedArrivalTime)?.also { arrivalDate ->
                search.dateTime = arrivalDate
                search.timeRestriction = TimeRestrictionType.ARRIVAL
                search.requestType = RequestType.DATE
            }
        }
    }

    /**
     * The count is passed by value, so the first success sees 1 and does nothing, and the second
     * sees 2 and completes the search.
     */
    private fun completeSearchAfterValidation(positionsFound: Int, search: PBookingSearchService.Search, deeplinkData: HashMap<String, Any?>) {
        if (positionsFound == 2) completeSearch(search, deeplinkData)
    }

    private fun hasMandatoryDataForRideDetails(data: HashMap<String, Any?>): Boolean {
        val requestId = data[PARAM_REQUEST_ID] as? String
        val propositionId = data[PARAM_PROPOSITION_ID] as? String

        return requestId.isNotNullOrEmpty() && propositionId.isNotNullOrEmpty()
    }

    /**
     * Fetches the request and its propositions, stores them as the current search, then hands the
     * selected proposition to callback under extra-proposition.
     */
    private fun prepareRideDetailsData(deeplinkData: HashMap<String, Any?>, callback: ((hashMap: HashMap<String, Any?>?) -> Unit)?) {
        var deeplinkRideDetailData: HashMap<String, Any?>? = null

        val requestId = deeplinkData[PARAM_REQUEST_ID] as? String
        val propositionId = deeplinkData[PARAM_PROPOSITION_ID] as? String

        if (hasMandatoryDataForRideDetails(deeplinkData)) {
            // Both ids were checked non-empty just above. The proposition id must also parse as an
            // integer. On failure the link goes home.
            Ralbetia.api.searchRequest(requestId!!, propositionId!!, {bookingInfo, propositions ->
                val search = PBookingSearchService.Search()
                search.bookingInfo = bookingInfo
                search.departure = bookingInfo.departurePosition
                search.destination = bookingInfo.destinationPosition
                search.propositions = propositions
                Ralbetia.bookingSearchService.search = search

                val selectedProposition = getSelectedProposition(propositionId.toInt(), search)

                // Example: proposition_id 12 selects the first proposition whose id is 12. When no
                // proposition has that id, wrapDataInMap gives null and the splash page still
                // opens, without data.
                deeplinkRideDetailData = wrapDataInMap("extra-proposition", selectedProposition)

                callback?.invoke(deeplinkRideDetailData)
            }, { _, _ ->
                // ride details not found: the link goes home
                goToHome()
            })
        }
    }

    private fun dispatchWithRideDetailData(deeplink: Deeplink, deeplinkData: HashMap<String, Any?>) {
        prepareRideDetailsData(deeplinkData) { data ->
            navigateToSplash(deeplink, data)
        }
    }

    /**
     * Returns the first match only, or null when the list has no such id.
     */
    private fun getSelectedProposition(propositionId: Int, search: PBookingSearchService.Search): PProposition? {
        return search.propositions.firstOrNull { it.id == propositionId }
    }
    // endregion

    // region Booking Data
    private fun prepareBookingData(id: Int, callback: ((hashMap: HashMap<String, Any?>?) -> Unit)?) {
        // Set on the first match, so the goToHome check below runs only when no booking id
        // matched.
        var hashMap: HashMap<String, Any?>? = null

        // Only upcoming bookings are searched. If no booking matches or the call fails, the
        // callback is never run and the link goes home.
        Ralbetia.api.getNextBookings(success = { bookings ->
            for(booking in bookings) {
                if (booking.id == id) {
                    // The booking is passed on as its JSON text, not as an object.
                    hashMap = wrapDataInMap("extra-booking", booking.json.toString())

                    callback?.invoke(hashMap)
                }
            }
            if (hashMap == null) goToHome()
        }, failure = { _, _ -> goToHome() })
    }
    // endregion
}
