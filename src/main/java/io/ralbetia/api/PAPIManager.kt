/*
 * Every endpoint method goes through callRalbetiaApi. It checks connectivity, builds the full URL
 * and hands the HTTP exchange to ralbetiaAPICallBuilder. Request bodies come from body(), which
 * leaves out null fields. The HTTP method follows from whether a body exists: GET without one,
 * POST with one. Most reply parsing uses opt accessors with empty defaults, so missing arrays
 * become empty lists. Some success handlers write the result into Ralbetia.user or
 * Ralbetia.userFavorites before the callback runs.
 */
package io.ralbetia.api

import android.content.Context
import io.ralbetia.Ralbetia
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.managers.log.RestAPICallPrinter
import io.ralbetia.managers.network.NetworkManager
import io.ralbetia.managers.server.PServerManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.toJson
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The REST client of the Ralbetia server: one method per endpoint, each a request to
 * `<server url>/api/<method name in snake_case>`. Replies come back on the main thread.
 */
class PAPIManager(context: Context, private val serverManager: PServerManager) {

    /**
     * Bearer token of the signed-in customer, set by the login service.
     */
    var token: String? = null
    /**
     * Defaults to RestAPICallPrinter. Setting it to null turns logging off, because the builder
     * calls every logger method through ?.
     */
    var logger: RestAPICallLogger? = RestAPICallPrinter()
    /**
     * Asked about connectivity before each request.
     */
    private val networkManager = NetworkManager(context)

    /**
     * Other wrappers pass their own baseUrl to reach another host while still using this token and
     * logger. path may already carry a query string, as GoogleAPI's paths do.
     */
    internal fun callRalbetiaApi(
            path: String,
            params: JSONObject?,
            success: (JSONObject) -> Unit,
            failure: (String, Int, JSONObject?) -> Unit,
            baseUrl: String = serverManager.server.url + "/api/",
            type: String = if (params == null) "GET" else "POST"
    ) {
        // Runs before the connectivity check, so calls that fail offline are counted too.
        Ralbetia.testManager.incrementAsyncCall()
        // The callbacks are wrapped once here. These wrappers, not the raw lambdas, go to both the
        // offline path and the builder.
        val onSuccess = PAPIManagerCallRalbetiaApiSuccess(success)
        val onFailure = PAPIManagerCallRalbetiaApiFailure(failure)
        if (!networkManager.isConnected()) {
            // Posted rather than called directly, so an offline failure, like a network reply,
            // arrives later on the main thread and never inside the caller's own stack.
            Handler(Looper.getMainLooper()).post { onFailure(networkManager.NO_NETWORK_MESSAGE, networkManager.NO_NETWORK_CODE, null) }
            return
        }
        // trimEnd plus one slash joins base and path with exactly one slash: a base ending in
        // "/api/" or "/api" with path "sign_in" gives ".../api/sign_in" either way.
        ralbetiaAPICallBuilder.call(type, baseUrl.trimEnd('/') + "/" + path, params, token, logger,
                networkManager.NO_NETWORK_MESSAGE, networkManager.NO_NETWORK_CODE, onSuccess, onFailure)
    }

    /**
     * Null values are skipped, so optional fields are left out instead of being sent as JSON null.
     * For example, body("keyword" to null, "limit" to 5) gives {"limit":5}.
     */
    private fun body(vararg pairs: Pair<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in pairs) if (value != null) json.put(key, value)
        return json
    }

    /**
     * Adapts a two-argument failure callback by dropping the server's errors detail.
     */
    private fun withoutDetail(failure: (String, Int) -> Unit): (String, Int, JSONObject?) -> Unit = { message, code, _ -> failure(message, code) }

    /**
     * A missing "bookings" array gives an empty list. Each entry must be an object, or
     * getJSONObject throws.
     */
    private fun bookings(response: JSONObject): List<PBooking> {
        val array = response.optJSONArray("bookings") ?: JSONArray()
        return (0 until array.length()).map { PBooking(array.getJSONObject(it)) }
    }

    /**
     * Same rule as bookings, applied to the "propositions" array.
     */
    private fun propositions(response: JSONObject): List<PProposition> {
        val array = response.optJSONArray("propositions") ?: JSONArray()
        return (0 until array.length()).map { PProposition(array.getJSONObject(it)) }
    }

    //############################################// Parameters

    fun getParameters(success: (PServerParameters, ArrayList<PTerritoryParameters>) -> Unit, failure: (String, Int) -> Unit) {
        // A missing server object is parsed from an empty JSONObject, and missing territories give
        // an empty list.
        callRalbetiaApi("get_parameters", null, {
            val territories = it.optJSONArray("territories") ?: JSONArray()
            success(PServerParameters(it.optJSONObject("server") ?: JSONObject()),
                    ArrayList((0 until territories.length()).map { i -> PTerritoryParameters(territories.getJSONObject(i)) }))
        }, withoutDetail(failure))
    }

    //############################################// Account

    internal fun signUp(email: String, password: String, confirmPassword: String, firstname: String, lastname: String,
                        phoneNumber: String, newsletters: Boolean, success: (JSONObject) -> Unit, failure: (String, Int, JSONObject?) -> Unit) {
        // Sent as POST, with newsletters as a JSON boolean.
        callRalbetiaApi("sign_up", body("email" to email, "password" to password, "confirm_password" to confirmPassword,
                "firstname" to firstname, "lastname" to lastname, "phone_number" to phoneNumber, "newsletters" to newsletters), success, failure)
    }

    internal fun signIn(email: String, password: String, success: (JSONObject) -> Unit, failure: (String, Int, JSONObject?) -> Unit) {
        // success receives the raw reply untouched, and this method does not store a token from
        // it.
        callRalbetiaApi("sign_in", body("email" to email, "password" to password), success, failure)
    }

    internal fun getUserInfos(success: (JSONObject) -> Unit, failure: (String, Int) -> Unit) {
        // A GET with no body. Authorization carries whatever token holds, and no header is sent
        // when token is null.
        callRalbetiaApi("get_user_infos", null, success, withoutDetail(failure))
    }

    internal fun updateUser(firstName: String?, lastName: String?, email: String?, optInMarket: Boolean,
                            success: (PCustomer) -> Unit, failure: (String, Int, JSONObject?) -> Unit) {
        // Null names or email are left out, so only the given fields are sent. Unlike
        // updateCustomerProfile, the result does not replace Ralbetia.user.
        callRalbetiaApi("update_user", body("first_name" to firstName, "last_name" to lastName, "email" to email,
                "opt_in_market" to optInMarket), { success(PCustomer(it.optJSONObject("customer") ?: JSONObject())) }, failure)
    }

    fun updatePassword(oldPassword: String, password1: String, password2: String,
                       success: (String) -> Unit, error: (String, Int, JSONObject?) -> Unit) {
        callRalbetiaApi("update_password", body("old_password" to oldPassword, "password1" to password1, "password2" to password2),
                { success(it.optString("message")) }, error)
    }

    fun updateCustomerProfile(email: String, firstName: String, lastName: String,
                              onSuccess: (PCustomer) -> Unit, onFailure: (String, Int, JSONObject?) -> Unit) {
        callRalbetiaApi("update_customer_profile", body("email" to email, "first_name" to firstName, "last_name" to lastName), {
            val customer = PCustomer(it.optJSONObject("customer") ?: JSONObject())
            // Ralbetia.user is replaced before onSuccess runs, so the callback already sees the
            // new customer.
            Ralbetia.user = customer
            onSuccess(customer)
        }, onFailure)
    }

    fun getPhoneNumberValidationCode(phoneNumber: String, result: (String) -> Unit, error: (String, Int) -> Unit) {
        callRalbetiaApi("get_phone_number_validation_code", body("phone_number" to phoneNumber),
                { result(it.optString("message")) }, withoutDetail(error))
    }

    fun validatePhoneNumber(phoneNumber: String, validationCode: String, result: (PCustomer, String) -> Unit, error: (String, Int) -> Unit) {
        callRalbetiaApi("validate_phone_number", body("phone_number" to phoneNumber, "validation_code" to validationCode), {
            val customer = PCustomer(it.optJSONObject("customer") ?: JSONObject())
            // Replaces Ralbetia.user with the returned customer before the callback, as
            // updateCustomerProfile does.
            Ralbetia.user = customer
            result(customer, it.optString("message"))
        }, withoutDetail(error))
    }

    fun setFavorite(home: PPosition?, office: PPosition?, success: (PPosition?, PPosition?) -> Unit, failure: (String, Int) -> Unit) {
        // Built without body(), so a null home or office is sent explicitly as JSON null instead
        // of being left out.
        callRalbetiaApi("set_favorite", JSONObject().put("home", home?.json ?: JSONObject.NULL).put("office", office?.json ?: JSONObject.NULL), {
            val favorites = PFavorites(it.optJSONObject("favorites") ?: JSONObject())
            // The whole favorites object is replaced by the server's copy, which undoes any
            // local-only change made with setUserFavorite.
            Ralbetia.userFavorites = favorites
            success(favorites.home, favorites.office)
        }, withoutDetail(failure))
    }

    fun deleteCustomerAccount(success: (String) -> Unit, failure: (String, Int) -> Unit) {
        // An empty JSONObject rather than null makes this a POST with body {}.
        callRalbetiaApi("delete_customer_account", JSONObject(),
                PAPIManagerDeleteCustomerAccountSuccess(success), PAPIManagerDeleteCustomerAccountFailure(failure))
    }

    fun sendRequestResetPassword(email: String, success: (String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("send_request_reset_password", body("email" to email), { success(it.optString("message")) }, withoutDetail(failure))
    }

    //############################################// Search

    fun searchNodes(keyword: String?, latitude: Double? = null, longitude: Double? = null, limit: Int? = null,
                    success: (ArrayList<PNode>) -> Unit, failure: (String, Int) -> Unit) {
        // Only non-null arguments are sent. For example, searchNodes("gare", limit = 10) posts
        // {"keyword":"gare","limit":10}, and with every argument null it still posts {}.
        callRalbetiaApi("search_nodes", body("keyword" to keyword, "latitude" to latitude, "longitude" to longitude, "limit" to limit), {
            val array = it.optJSONArray("nodes") ?: JSONArray()
            success(ArrayList((0 until array.length()).map { i -> PNode(array.getJSONObject(i)) }))
        }, withoutDetail(failure))
    }

    /**
     * The search object is sent exactly as given and does not pass through body().
     */
    internal fun searchRides(search: JSONObject, success: (PBooking, List<PProposition>) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("search_rides", search,
                { success(PBooking(it.optJSONObject("booking") ?: JSONObject()), propositions(it)) }, withoutDetail(failure))
    }

    fun searchRequest(requestId: String, propositionId: String, success: (PBooking, List<PProposition>) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("search_request", body("request_id" to requestId, "proposition_id" to propositionId),
                { success(PBooking(it.optJSONObject("booking") ?: JSONObject()), propositions(it)) }, withoutDetail(failure))
    }

    //############################################// Bookings

    fun getNextBookings(offset: Int = 1, success: (List<PBooking>) -> Unit, failure: (String, Int) -> Unit) {
        // offset defaults to 1 and is always sent, so the request is a POST.
        callRalbetiaApi("get_next_bookings", body("offset" to offset), { success(bookings(it)) }, withoutDetail(failure))
    }

    fun getPastBookings(page: Int = 1, responseCallback: (List<PBooking>) -> Unit, errorCallback: (String, Int) -> Unit) {
        // page defaults to 1 here and in getCancelledBookings.
        callRalbetiaApi("get_past_bookings", body("page" to page), { responseCallback(bookings(it)) }, withoutDetail(errorCallback))
    }

    fun getCancelledBookings(page: Int = 1, success: (List<PBooking>) -> Unit, error: (String, Int) -> Unit) {
        callRalbetiaApi("get_cancelled_bookings", body("page" to page), { success(bookings(it)) }, withoutDetail(error))
    }

    fun checkPromoCode(promoCode: String, bookingId: Int, propositionId: Int, success: (Float, String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("check_promo_code", body("promo_code" to promoCode, "booking_id" to bookingId, "proposition_id" to propositionId),
                PAPIManagerCheckPromoCodeSuccess(success), PAPIManagerCheckPromoCodeFailure(failure))
    }

    fun validateBooking(bookingId: Int, propositionId: Int, paymentParams: PaymentParams, promoCode: String?,
                        success: (PBooking, String) -> Unit, failure: (String, Int) -> Unit) {
        // payment_params is the JSON form of paymentParams.params, and a null promoCode is left
        // out. The reply must contain a "reservation" object, because getJSONObject throws when it
        // is missing.
        callRalbetiaApi("validate_booking", body("booking_id" to bookingId, "proposition_id" to propositionId,
                "payment_params" to paymentParams.params.toJson(), "promo_code" to promoCode),
                { success(PBooking(it.getJSONObject("reservation")), it.optString("message")) }, withoutDetail(failure))
    }

    fun ratePastBooking(bookingId: Int, driverRating: Int?, rideRating: Int?, comment: String?,
                        success: (String, Boolean?) -> Unit, failure: (String, Int) -> Unit) {
        // Null ratings or a null comment are left out, so a partial rating sends only the given
        // fields.
        callRalbetiaApi("rate_past_booking", body("booking_id" to bookingId, "driver_rating" to driverRating,
                "ride_rating" to rideRating, "comment" to comment),
                { success(it.optString("message"), if (it.has("is_rated")) it.optBoolean("is_rated") else null) }, withoutDetail(failure))
    }

    fun getCancellationReasons(success: (MutableList<String>) -> Unit, failure: (String, Int) -> Unit) {
        // No body, so this is a GET.
        callRalbetiaApi("get_cancellation_reasons", null,
                PAPIManagerGetCancellationReasonsSuccess(success), PAPIManagerGetCancellationReasonsFailure(failure))
    }

    fun commentCancelledBooking(bookingId: Int, reason: String, comment: String?, onSuccess: (String) -> Unit, onError: (String, Int) -> Unit) {
        callRalbetiaApi("comment_cancelled_booking", body("booking_id" to bookingId, "reason" to reason, "comment" to comment),
                PAPIManagerCommentCancelledBookingSuccess(onSuccess), PAPIManagerCommentCancelledBookingFailure(onError))
    }

    fun cancelBooking(bookingId: Int, success: (PBooking, String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("cancel_booking", body("booking_id" to bookingId),
                PAPIManagerCancelBookingSuccess(success), PAPIManagerCancelBookingFailure(failure))
    }

    fun changePassengerSeats(bookingId: Int, standard: Int, bike: Int, access: Int,
                             success: (PBooking, String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("change_passenger_seats", body("booking_id" to bookingId, "standard" to standard, "bike" to bike, "access" to access),
                PAPIManagerChangePassengerSeatsSuccess(success), PAPIManagerChangePassengerSeatsFailure(failure))
    }

    fun changeBookingSearch(bookingId: Int, date: Date, restriction: TimeRestrictionType,
                            success: (PBooking, List<PProposition>) -> Unit, failure: (String, Int) -> Unit) {
        // The date is sent through DateFormatter.formatForJSON, and the restriction as its enum
        // constant name.
        callRalbetiaApi("change_booking_search", body("booking_id" to bookingId, "date" to DateFormatter.formatForJSON(date),
                "restriction" to restriction.name),
                PAPIManagerChangeBookingSearchSuccess(success), PAPIManagerChangeBookingSearchFailure(failure))
    }

    fun changeBookingValidate(requestId: Int, bookingId: Int, propositionId: Int, success: (PBooking) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("change_booking_validate", body("request_id" to requestId, "booking_id" to bookingId, "proposition_id" to propositionId),
                PAPIManagerChangeBookingValidateSuccess(success), PAPIManagerChangeBookingValidateFailure(failure))
    }

    fun getCurrentBookingInfo(bookingId: Int, success: (PCurrentBookingInfo) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("get_current_booking_info", body("booking_id" to bookingId),
                PAPIManagerGetBookingLastUpdateSuccess(success), PAPIManagerGetBookingLastUpdateFailure(failure))
    }

    fun confirmDriverDeviation(bookingId: Int, success: () -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("confirm_driver_deviation", body("booking_id" to bookingId),
                PAPIManagerConfirmDriverDeviationSuccess(success), PAPIManagerConfirmDriverDeviationFailure(failure))
    }

    //############################################// Wallet

    fun getCreditPurchaseConditions(success: (List<IntArray>, String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("get_credit_purchase_conditions", null, {
            val array = it.optJSONArray("conditions") ?: JSONArray()
            // Each condition is an array whose first two integers become one IntArray, so [[10,
            // 9], [20, 17]] gives two IntArrays. Extra elements are ignored, and a row with fewer
            // than two throws.
            success((0 until array.length()).map { i -> array.getJSONArray(i).let { row -> intArrayOf(row.getInt(0), row.getInt(1)) } },
                    it.optString("message"))
        }, withoutDetail(failure))
    }

    fun purchaseCredits(value: Int, price: Int, params: PaymentParams, success: (PWallet, String) -> Unit, failure: (String, Int) -> Unit) {
        callRalbetiaApi("purchase_credits", body("value" to value, "price" to price, "payment_params" to params.params.toJson()), {
            // The balance falls back to 0.0 when the wallet object or its credit_balance is
            // missing.
            success(PWallet(it.optJSONObject("wallet")?.optDouble("credit_balance", 0.0) ?: 0.0), it.optString("message"))
        }, withoutDetail(failure))
    }

    internal fun getCustomerWallet(success: (Double) -> Unit, failure: (String, Int) -> Unit) {
        // credit_balance is read at the top level of this reply, not under a wallet object as in
        // purchaseCredits.
        callRalbetiaApi("get_customer_wallet", null, { success(it.optDouble("credit_balance", 0.0)) }, withoutDetail(failure))
    }
}
