/*
 * Keeps one mutable Search and routes every setter through update, which applies the change,
 * clears the booking info and propositions of the previous request and notifies the delegate.
 * searchRequest sends the search as JSON and hands the server's propositions to the delegate, then
 * to the success callback. Addresses typed as text become MAP positions with zero coordinates.
 */
package io.ralbetia.services

import io.ralbetia.api.PAPIManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.utils.DateFormatter
import org.json.JSONObject
import java.util.Date

/**
 * Holds the ride search the user is building and asks the server for its propositions.
 * Each change drops the propositions of the previous search.
 */
class PBookingSearchService(private val api: PAPIManager) {

    /**
     * Assigning a new Search directly skips update, so the delegate is not told.
     */
    var search = Search()
    var delegate: PBookingSearchServiceDelegate? = null

    class Search {
        var departure: LocationPosition? = null
        var destination: LocationPosition? = null
        var dateTime: Date = Date()
        var timeRestriction: TimeRestrictionType = TimeRestrictionType.DEPARTURE
        var requestType: RequestType = RequestType.NEXT_SERVICE
        var requestedStandardSeats: Int = 1
        /**
         * Null until set; searchRequest sends it as 0.
         */
        var requestedAccessSeats: Int? = null
        var bookingInfo: PBooking? = null
        var propositions: List<PProposition> = emptyList()
    }

    fun setDeparture(position: LocationPosition) = update { departure = position }

    /**
     * A typed address with no coordinates: the server looks it up by its text.
     */
    fun setDeparture(text: String) = setDeparture(typed(text))

    fun setDestination(position: LocationPosition) = update { destination = position }

    fun setDestination(text: String) = setDestination(typed(text))

    fun setRequestType(type: RequestType) = update { requestType = type }

    fun setDate(date: Date) = update { dateTime = date }

    fun setTimeRestriction(restriction: TimeRestrictionType) = update { timeRestriction = restriction }

    fun setRequestedSeats(seats: Int) = update { requestedStandardSeats = seats }

    fun setRequestedAccessSeats(seats: Int) = update { requestedAccessSeats = seats }

    /**
     * The local keeps the old departure before it is overwritten; with a null side, the null
     * simply moves across.
     */
    fun swapPositions() = update {
        val departure = this.departure
        this.departure = destination
        destination = departure
    }

    fun resetPositions() = update {
        departure = null
        destination = null
    }

    fun searchRequest(success: (List<PProposition>) -> Unit, failure: (message: String, code: Int) -> Unit) {
        // Captured so the reply is stored in the Search that was sent, even if search is
        // reassigned in the meantime.
        val search = this.search
        val body = JSONObject()
                .put("departure", place(search.departure))
                .put("destination", place(search.destination))
                .put("datetime", DateFormatter.formatForJSON(search.dateTime))
                .put("time_restriction", search.timeRestriction.name)
                .put("request_type", search.requestType.name)
                .put("requested_standard_seats", search.requestedStandardSeats)
                .put("requested_access_seats", search.requestedAccessSeats ?: 0)
        // Failure passes straight through and leaves the search untouched; on success the delegate
        // hears didReceivePropositions before success runs.
        api.searchRides(body, { booking, propositions ->
            search.bookingInfo = booking
            search.propositions = propositions
            delegate?.didReceivePropositions(propositions)
            success(propositions)
        }, failure)
    }

    /**
     * Any change, even to the same value, drops the earlier results and sends didUpdateSearch.
     */
    private fun update(change: Search.() -> Unit) {
        search.change()
        search.bookingInfo = null
        search.propositions = emptyList()
        delegate?.didUpdateSearch(search)
    }

    private fun typed(text: String) = PPosition(PositionType.MAP, text, text, 0.0, 0.0)

    private fun place(location: LocationPosition?): Any {
        // JSONObject.NULL keeps the key with a JSON null value, where put with a Kotlin null would
        // remove it.
        location ?: return JSONObject.NULL
        val place = JSONObject().put("latitude", location.position.latitude).put("longitude", location.position.longitude)
                .put("name", location.name).put("address", location.position.address)
        // Only PNode positions add node_id.
        if (location is PNode) place.put("node_id", location.id)
        return place
    }
}
