// Stand-in for the ride-booking backend's own logic: accounts and tokens, bookings and their states,
// live ride info, wallet credits, saved cards and promo codes, kept in memory from the data files.
package io.ralbetia.stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

private val outDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
fun formatDate(d: Date): String = synchronized(outDate) { outDate.format(d) }
fun parseDate(s: String): Date = synchronized(outDate) { outDate.parse(s) }

fun fieldErrors(vararg pairs: Pair<String, String>?): JSONObject? {
    val errors = JSONObject()
    pairs.filterNotNull().forEach { errors.put(it.first, JSONArray().put(it.second)) }
    return if (errors.length() == 0) null else errors
}

fun round2(x: Double) = (x * 100).roundToInt() / 100.0

class Card(val id: Int, val name: String?, val brand: String, val lastFour: String, val expiration: String, var isDefault: Boolean) {
    fun json(): JSONObject = JSONObject().put("id", id).put("name", name ?: JSONObject.NULL).put("brand", brand)
        .put("last_four", lastFour).put("expiration_date", expiration).put("is_default", isDefault)
}

class Account(val id: Int, var email: String, var password: String, var firstName: String, var lastName: String, var phone: String) {
    var optInMarket = false
    var territoryKey: String? = null
    var credits = 0.0
    val cards = mutableListOf<Card>()
    var home: JSONObject? = null
    var office: JSONObject? = null
    var popup: JSONObject? = null
    /** The popup this account is shown once after each sign-in. */
    var welcome: JSONObject? = null

    fun json(): JSONObject = JSONObject().put("id", id).put("email", email).put("first_name", firstName).put("last_name", lastName)
        .put("full_name", "$firstName $lastName").put("phone_number", phone).put("opt_in_market", optInMarket)
        .put("territory_key", territoryKey ?: JSONObject.NULL)
    fun favorites(): JSONObject = JSONObject().put("home", home ?: JSONObject.NULL).put("office", office ?: JSONObject.NULL)
    fun wallet(): JSONObject = JSONObject().put("credit_balance", credits).put("creditcards", JSONArray(cards.map { it.json() }))
}

class Proposition(val id: Int, val pickup: Stop, val dropoff: Stop, val pickupTime: Date, val dropoffTime: Date,
                  val pickupWalk: Int, val dropoffWalk: Int, val unitPrice: Double) {
    fun json(seats: Int): JSONObject = JSONObject().put("id", id).put("price", round2(unitPrice * seats))
        .put("pickup_time", formatDate(pickupTime)).put("dropoff_time", formatDate(dropoffTime))
        .put("pickup_walking_time", pickupWalk).put("dropoff_walking_time", dropoffWalk)
        .put("trip_duration", ((dropoffTime.time - pickupTime.time) / MINUTE).toInt())
        .put("pickup_node", pickup.json()).put("dropoff_node", dropoff.json())
}

/** A search request, which becomes a booking once one of its propositions is validated. */
class Booking(val clock: () -> Long, val id: Int, val account: Account, val departure: JSONObject, val destination: JSONObject, var seats: Int, var access: Int) {
    var bike = 0
    var state = "SEARCH"
    var propositions = listOf<Proposition>()
    var chosen: Proposition? = null
    var price = 0.0
    var paymentMethod: String? = null
    var cancellationReason: String? = null
    var comment: String? = null
    var serviceRating = 0
    var driverRating = 0

    fun json(): JSONObject {
        val p = chosen
        val j = JSONObject().put("id", id).put("state", state).put("departure_position", departure).put("destination_position", destination)
            .put("requested_seats", seats + access).put("standard_seat", seats).put("bike_seat", bike)
            .put("access_extra_seat", JSONObject().put("requested_access_seats", if (access > 0) access else -1))
            .put("price", price).put("payment_method", paymentMethod ?: JSONObject.NULL)
            .put("passenger_status", when { state == "CANCELLED" -> "CANCELLED"; p != null && state == "VALIDATED" -> passengerStatus(p, clock()); else -> JSONObject.NULL })
            .put("user_feedback", JSONObject().put("cancellation_reason", cancellationReason ?: JSONObject.NULL).put("comment", comment ?: JSONObject.NULL)
                .put("service_rating", serviceRating).put("driver_rating", driverRating))
        if (p != null) j.put("pickup_node", p.pickup.json()).put("dropoff_node", p.dropoff.json())
            .put("pickup_time", formatDate(p.pickupTime)).put("dropoff_time", formatDate(p.dropoffTime))
            .put("pickup_walking_time", p.pickupWalk).put("dropoff_walking_time", p.dropoffWalk)
        return j
    }
}

fun passengerStatus(p: Proposition, now: Long) = when {
    now < p.pickupTime.time -> "WAITING"
    now < p.dropoffTime.time -> "ONBOARD"
    else -> "DROPPED_OFF"
}

class Backend(private val data: Data, private val geo: Geo) {
    val smsCodes = mutableMapOf<String, String>()
    val mails = mutableListOf<String>()
    var charge: (Double) -> Boolean = { false }
    var clock: () -> Long = { System.currentTimeMillis() }

    private val rules = data.obj("rules.json")
    private val parameters = data.obj("parameters.json")
    private val promoCodes = data.obj("promo_codes.json")
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val bookings = mutableListOf<Booking>()
    private var nextId = 1
    private val phoneToValidate = mutableMapOf<Int, String>()

    init {
        val a = data.obj("account.json")
        accounts += Account(nextId++, a.getString("email"), a.getString("password"), a.getString("first_name"),
            a.getString("last_name"), a.getString("phone_number")).apply {
            optInMarket = a.optBoolean("opt_in_market")
            territoryKey = a.optString("territory_key")
            credits = a.optDouble("credits", 0.0)
            welcome = a.optJSONObject("popup")
            a.optJSONArray("cards")?.objects()?.forEach { c ->
                cards += Card(nextId++, c.optString("name"), c.getString("brand"), c.getString("last_four"), c.getString("expiration_date"), cards.isEmpty())
            }
        }
    }

    private fun user(c: Call): Account = c.token?.let { tokens[it] } ?: throw ApiError(401, 401, "Votre session a expiré, veuillez vous reconnecter.")
    private fun message(m: String) = JSONObject().put("message", m)
    private fun login(a: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = a
        return JSONObject().put("token", token).put("customer", a.json())
    }
    private fun territory(a: Account): JSONObject = parameters.getJSONArray("territories").objects()
        .firstOrNull { it.optString("territory_key") == a.territoryKey } ?: parameters.getJSONArray("territories").getJSONObject(0)
    private fun booking(c: Call, key: String = "booking_id"): Booking {
        val a = user(c)
        val id = c.needInt(key)
        return bookings.firstOrNull { it.id == id && it.account == a } ?: throw ApiError(404, 404, "Réservation introuvable")
    }
    /**
     * A place of a search: its point (looked up by its text when it comes without coordinates), and its stop when it
     * is one (node_id), else the nearest within walking distance.
     */
    private fun place(j: JSONObject?, what: String): Pair<Point, Stop?> {
        if (j == null) throw ApiError(400, 400, "$what manquant")
        val node = geo.stops.firstOrNull { it.id == j.optInt("node_id", -1) }
        val p = when {
            node != null -> node.point
            j.optDouble("latitude", 0.0) != 0.0 || j.optDouble("longitude", 0.0) != 0.0 -> Point(j.getDouble("latitude"), j.getDouble("longitude"))
            else -> geo.geocode(j.optString("address").ifEmpty { j.optString("name") })?.let { Point(it.getDouble("latitude"), it.getDouble("longitude")) }
                ?: throw ApiError(404, 404, "Adresse introuvable : ${j.optString("name")}")
        }
        j.put("latitude", p.lat).put("longitude", p.lng)
        return p to (node ?: geo.nearestStop(p))
    }

    // ---- Accounts

    private fun checkEmail(email: String?, self: Account?): Pair<String, String>? = when {
        email.isNullOrBlank() || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "email" to "Adresse e-mail invalide"
        accounts.any { it.email.equals(email, true) && it != self } -> "email" to "Cette adresse e-mail est déjà utilisée"
        else -> null
    }

    private fun signUp(c: Call): JSONObject {
        val email = c.str("email")
        val pw = c.str("password") ?: ""
        fieldErrors(checkEmail(email, null),
            if (pw.length < 8) "password" to "8 caractères minimum" else null,
            if (pw != c.str("confirm_password")) "confirmation_password" to "Les mots de passe ne sont pas identiques" else null,
            if (c.str("firstname") == null) "first_name" to "Champ obligatoire" else null,
            if (c.str("lastname") == null) "last_name" to "Champ obligatoire" else null,
            if (c.str("phone_number") == null) "phone_number" to "Champ obligatoire" else null
        )?.let { throw ApiError(422, 422, "Le formulaire contient des erreurs", it) }
        val a = Account(nextId++, email!!, pw, c.need("firstname"), c.need("lastname"), c.need("phone_number"))
        a.optInMarket = c.params.optBoolean("newsletters")
        a.territoryKey = parameters.getJSONArray("territories").getJSONObject(0).optString("territory_key")
        accounts += a
        return login(a)
    }

    private fun signIn(c: Call): JSONObject {
        val a = accounts.firstOrNull { it.email.equals(c.str("email"), true) }
            ?: throw ApiError(401, 401, "Identifiants incorrects", fieldErrors("email" to "Aucun compte avec cette adresse"))
        if (a.password != c.str("password")) throw ApiError(401, 401, "Identifiants incorrects", fieldErrors("password" to "Mot de passe incorrect"))
        a.popup = a.welcome
        return login(a)
    }

    private fun userInfos(c: Call): JSONObject {
        val a = user(c)
        val popup = a.popup
        a.popup = null
        return JSONObject().put("customer", a.json()).put("favorites", a.favorites()).put("popup", popup ?: JSONObject.NULL)
    }

    private fun updateUser(c: Call): JSONObject {
        val a = user(c)
        val email = c.str("email") ?: a.email
        fieldErrors(checkEmail(email, a))?.let { throw ApiError(422, 422, "Le formulaire contient des erreurs", it) }
        a.email = email
        c.str("first_name")?.let { a.firstName = it }
        c.str("last_name")?.let { a.lastName = it }
        if (c.params.has("opt_in_market")) a.optInMarket = c.params.getBoolean("opt_in_market")
        return JSONObject().put("customer", a.json()).put("message", "Profil mis à jour")
    }

    private fun updatePassword(c: Call): JSONObject {
        val a = user(c)
        val pw = c.str("password1") ?: ""
        fieldErrors(if (c.str("old_password") != a.password) "password" to "Mot de passe actuel incorrect" else null,
            if (pw.length < 8) "new_password" to "8 caractères minimum" else null,
            if (pw != c.str("password2")) "confirmation_password" to "Les mots de passe ne sont pas identiques" else null
        )?.let { throw ApiError(422, 422, "Le mot de passe n'a pas été modifié", it) }
        a.password = pw
        return message("Votre mot de passe a été modifié")
    }

    private fun phoneCode(c: Call): JSONObject {
        val a = user(c)
        val phone = c.need("phone_number").replace(" ", "")
        if (!Regex("\\+?[0-9]{9,15}").matches(phone)) throw ApiError(422, 422, "Numéro de téléphone invalide")
        val code = (1000..9999).random().toString()
        smsCodes[phone] = code
        phoneToValidate[a.id] = phone
        println("SMS to $phone: votre code de validation est $code")
        return message("Un code vous a été envoyé par SMS")
    }

    private fun validatePhone(c: Call): JSONObject {
        val a = user(c)
        val phone = c.need("phone_number").replace(" ", "")
        if (phoneToValidate[a.id] != phone || smsCodes[phone] != c.str("validation_code")) throw ApiError(422, 422, "Code de validation incorrect")
        a.phone = phone
        phoneToValidate.remove(a.id)
        smsCodes.remove(phone)
        return JSONObject().put("customer", a.json()).put("message", "Votre numéro de téléphone est validé")
    }

    private fun resetPassword(c: Call): JSONObject {
        val a = accounts.firstOrNull { it.email.equals(c.str("email"), true) }
            ?: throw ApiError(404, 404, "Aucun compte avec cette adresse", fieldErrors("email" to "Aucun compte avec cette adresse"))
        val mail = "To: ${a.email}\nSubject: Réinitialisation du mot de passe\n\nPour choisir un nouveau mot de passe : /reset_password?token=${UUID.randomUUID()}"
        mails += mail
        println(mail)
        return message("Un e-mail de réinitialisation vous a été envoyé")
    }

    private fun deleteAccount(c: Call): JSONObject {
        val a = user(c)
        accounts.remove(a)
        bookings.removeAll { it.account == a }
        tokens.values.removeAll { it == a }
        return message("Votre compte a été supprimé")
    }

    private fun setFavorite(c: Call): JSONObject {
        val a = user(c)
        a.home = c.obj("home")
        a.office = c.obj("office")
        return JSONObject().put("favorites", a.favorites())
    }

    // ---- Search and booking

    private fun propositions(a: Account, dep: JSONObject?, dest: JSONObject?, date: Date, arrival: Boolean): List<Proposition> {
        val (from, pickup) = place(dep, "Départ")
        val (to, dropoff) = place(dest, "Destination")
        if (pickup == null) throw ApiError(400, 745, "Aucun arrêt ne dessert votre point de départ")
        if (dropoff == null) throw ApiError(400, 745, "Aucun arrêt ne dessert votre destination")
        if (pickup == dropoff) throw ApiError(400, 400, "Le départ et l'arrivée sont desservis par le même arrêt")
        val now = clock()
        val maxDays = territory(a).optJSONObject("booking_features")?.optInt("max_booking_day", 30) ?: 30
        if (date.time < now - 5 * MINUTE) throw ApiError(400, 400, "La date demandée est passée")
        if (date.time > now + maxDays * 1440 * MINUTE) throw ApiError(400, 400, "Réservation possible $maxDays jours à l'avance au plus")
        val walkIn = walkMinutes(from, pickup.point)
        val walkOut = walkMinutes(dropoff.point, to)
        val ride = rideMinutes(pickup.point, dropoff.point)
        val period = rules.getInt("period_minutes")
        val km = haversine(pickup.point, dropoff.point) * 1.3 / 1000
        val unit = ceil((rules.getDouble("base_price") + rules.getDouble("price_per_km") * km) * 10) / 10
        val first = if (arrival) lastSlot(date.time - (walkOut + ride) * MINUTE, period) - (rules.getInt("count") - 1) * period * MINUTE
            else nextSlot(max(date.time, now) + walkIn * MINUTE, period)
        return (0 until rules.getInt("count")).map { first + it * period * MINUTE }
            .filter { it >= now + walkIn * MINUTE }
            .map { Proposition(nextId++, pickup, dropoff, Date(it), Date(it + ride * MINUTE), walkIn, walkOut, unit) }
            .ifEmpty { throw ApiError(400, 400, "Aucun départ possible à cette heure") }
    }

    private fun searchReply(b: Booking) = JSONObject().put("booking", b.json()).put("propositions", JSONArray(b.propositions.map { it.json(b.seats + b.access) }))

    private fun createSearch(c: Call): JSONObject {
        val a = user(c)
        val dep = c.obj("departure")
        val dest = c.obj("destination")
        val asap = c.str("request_type")?.contains("NEXT") == true || c.str("datetime") == null
        val date = if (asap) Date(clock()) else parseDate(c.need("datetime"))
        val seats = c.int("requested_standard_seats") ?: 1
        val access = max(0, c.int("requested_access_seats") ?: 0)
        checkSeats(a, seats, access)
        val props = propositions(a, dep, dest, date, c.str("time_restriction")?.contains("ARRIVAL") == true)
        val b = Booking({ clock() }, nextId++, a, dep!!, dest!!, seats, access)
        b.propositions = props
        bookings += b
        return searchReply(b)
    }

    private fun checkSeats(a: Account, seats: Int, access: Int) {
        val t = territory(a)
        val max = t.optJSONObject("booking_features")?.optInt("max_seats_in_bus", 4) ?: 4
        val maxAccess = t.optJSONObject("extras")?.optJSONObject("access")?.optInt("max_access_seats_in_bus", 0) ?: 0
        if (seats + access < 1 || seats < 0) throw ApiError(400, 400, "Au moins une place est nécessaire")
        if (seats > max) throw ApiError(400, 400, "$max places au plus par réservation")
        if (access > maxAccess) throw ApiError(400, 400, "$maxAccess places accessibles au plus par réservation")
    }

    private fun getSearch(c: Call): JSONObject = searchReply(booking(c, "request_id"))

    private fun proposition(b: Booking, c: Call): Proposition {
        val id = c.needInt("proposition_id")
        return b.propositions.firstOrNull { it.id == id } ?: throw ApiError(404, 404, "Proposition introuvable")
    }

    private fun reduced(code: String?, price: Double): Double {
        if (code.isNullOrBlank()) return price
        val rule = promoCodes.optJSONObject(code.trim().uppercase()) ?: throw ApiError(400, 400, "Code promo invalide")
        return round2(max(0.0, price * (1 - rule.optDouble("percent", 0.0) / 100) - rule.optDouble("amount", 0.0)))
    }

    private fun checkPromo(c: Call): JSONObject {
        val b = booking(c)
        val price = reduced(c.need("promo_code"), proposition(b, c).unitPrice * (b.seats + b.access))
        return JSONObject().put("reduced_price", price).put("message", "Code promo appliqué")
    }

    /** Pays an amount the way the params say; a card is charged through the billing call. */
    private fun pay(a: Account, params: JSONObject?, amount: Double): String {
        val method = params?.optString("method").orEmpty().lowercase()
        when {
            amount <= 0.0 -> return if (method.isEmpty()) "free" else method
            method == "free" -> if (territory(a).optJSONObject("payment_features")?.optBoolean("is_enable", true) != false)
                throw ApiError(400, 400, "Ce trajet n'est pas gratuit")
            method == "onboard" -> if (territory(a).optJSONObject("payment_features")?.optJSONObject("on_board")?.optBoolean("is_enable", true) == false)
                throw ApiError(400, 400, "Le paiement à bord n'est pas possible")
            method == "credit" -> {
                if (a.credits < amount) throw ApiError(402, 402, "Crédit insuffisant")
                a.credits = round2(a.credits - amount)
            }
            else -> {
                val card = params?.optJSONObject("card")
                if (card == null && a.cards.none { it.id == params?.optInt("card_id", -1) }) throw ApiError(400, 400, "Moyen de paiement inconnu")
                val checked = card?.let { newCard(a, it.optString("card_number"), it.optString("expiration_date"), it.optString("name", null)) }
                if (!charge(amount)) throw ApiError(402, 402, "Le paiement par carte a été refusé")
                if (checked != null && params?.optBoolean("is_to_save") == true) a.cards += checked
            }
        }
        return method
    }

    private fun validateBooking(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "SEARCH") throw ApiError(400, 400, "Cette réservation est déjà validée")
        val p = proposition(b, c)
        if (p.pickupTime.time < clock()) throw ApiError(400, 400, "Ce départ est passé, relancez la recherche")
        val price = reduced(c.str("promo_code"), p.unitPrice * (b.seats + b.access))
        b.paymentMethod = pay(b.account, c.obj("payment_params"), price)
        b.price = price
        b.chosen = p
        b.state = "VALIDATED"
        return JSONObject().put("reservation", b.json()).put("message", "Votre réservation est confirmée")
    }

    private fun page(c: Call, list: List<Booking>): JSONObject {
        val size = 10
        val page = max(1, c.int("page") ?: c.int("offset") ?: 1)
        return JSONObject().put("bookings", JSONArray(list.drop((page - 1) * size).take(size).map { it.json() }))
    }

    private fun booked(c: Call): List<Booking> { val a = user(c); return bookings.filter { it.account == a && it.chosen != null } }
    private fun nextBookings(c: Call) = page(c, booked(c).filter { it.state == "VALIDATED" && it.chosen!!.dropoffTime.time > clock() }.sortedBy { it.chosen!!.pickupTime })
    private fun pastBookings(c: Call) = page(c, booked(c).filter { it.state == "VALIDATED" && it.chosen!!.dropoffTime.time <= clock() }.sortedByDescending { it.chosen!!.pickupTime })
    private fun cancelledBookings(c: Call) = page(c, booked(c).filter { it.state == "CANCELLED" }.sortedByDescending { it.chosen!!.pickupTime })

    private fun cancelBooking(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "VALIDATED" || b.chosen!!.pickupTime.time <= clock()) throw ApiError(400, 400, "Cette réservation ne peut plus être annulée")
        b.state = "CANCELLED"
        val refund = if (b.paymentMethod == "credit") b.price else 0.0
        b.account.credits = round2(b.account.credits + refund)
        return JSONObject().put("reservation", b.json()).put("message", if (refund > 0) "Réservation annulée, ${"%.2f".format(refund)} crédits remboursés" else "Réservation annulée")
    }

    private fun commentCancelled(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "CANCELLED") throw ApiError(400, 400, "Cette réservation n'est pas annulée")
        b.cancellationReason = c.need("reason")
        b.comment = c.str("comment")
        return message("Merci pour votre retour")
    }

    private fun changeSeats(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "VALIDATED") throw ApiError(400, 400, "Cette réservation ne peut pas être modifiée")
        val seats = c.needInt("standard")
        val access = max(0, c.int("access") ?: 0)
        checkSeats(b.account, seats, access)
        val unit = if (b.seats + b.access > 0) b.price / (b.seats + b.access) else 0.0
        val diff = round2(unit * (seats + access) - b.price)
        when {
            b.paymentMethod == "credit" -> { if (b.account.credits < diff) throw ApiError(402, 402, "Crédit insuffisant"); b.account.credits = round2(b.account.credits - diff) }
            b.paymentMethod != "onboard" && b.paymentMethod != "free" && diff > 0 -> if (!charge(diff)) throw ApiError(402, 402, "Le paiement par carte a été refusé")
        }
        b.price = round2(b.price + diff)
        b.seats = seats
        b.access = access
        b.bike = max(0, c.int("bike") ?: 0)
        return JSONObject().put("message", "Le nombre de places a été modifié").put("reservation", b.json())
    }

    private fun changeDateSearch(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "VALIDATED") throw ApiError(400, 400, "Cette réservation ne peut pas être modifiée")
        val r = Booking({ clock() }, nextId++, b.account, b.departure, b.destination, b.seats, b.access)
        r.propositions = propositions(b.account, b.departure, b.destination, parseDate(c.need("date")), c.str("restriction")?.contains("ARRIVAL") == true)
        bookings += r
        return r.json().put("proposed_datetimes", JSONArray(r.propositions.map { it.json(r.seats + r.access) }))
    }

    private fun changeDateValidate(c: Call): JSONObject {
        val b = booking(c)
        val r = booking(c, "request_id")
        if (b.state != "VALIDATED" || r.state != "SEARCH") throw ApiError(400, 400, "Cette réservation ne peut pas être modifiée")
        val p = proposition(r, c)
        b.chosen = p
        bookings.remove(r)
        return b.json().put("message", "Votre réservation a été déplacée")
    }

    private fun rate(c: Call): JSONObject {
        val b = booking(c)
        if (b.state != "VALIDATED" || b.chosen!!.dropoffTime.time > clock()) throw ApiError(400, 400, "Ce trajet n'est pas encore terminé")
        fun stars(k: String) = c.int(k)?.also { if (it !in 1..5) throw ApiError(400, 400, "Note entre 1 et 5") }
        stars("driver_rating")?.let { b.driverRating = it }
        stars("ride_rating")?.let { b.serviceRating = it }
        c.str("comment")?.let { b.comment = it }
        return JSONObject().put("message", "Merci pour votre note").put("is_rated", b.driverRating > 0 || b.serviceRating > 0)
    }

    /** Where the driver is: coming from the depot during the 20 minutes before pickup, then on the way to the dropoff. */
    private fun currentInfo(c: Call): JSONObject {
        val b = booking(c)
        val p = b.chosen ?: throw ApiError(400, 400, "Réservation non validée")
        if (b.state == "CANCELLED") throw ApiError(400, 400, "Cette réservation est annulée")
        val now = clock()
        if (now >= p.dropoffTime.time) throw ApiError(410, 209, "Votre trajet est terminé, merci d'avoir voyagé avec nous")
        val depot = Point(rules.getDouble("depot_latitude"), rules.getDouble("depot_longitude"))
        val leave = p.pickupTime.time - 20 * MINUTE
        val driver = when {
            now < leave -> depot
            now < p.pickupTime.time -> along(depot, p.pickup.point, (now - leave).toDouble() / (20 * MINUTE))
            else -> along(p.pickup.point, p.dropoff.point, (now - p.pickupTime.time).toDouble() / (p.dropoffTime.time - p.pickupTime.time))
        }
        val waiting = max(0, ceil((p.pickupTime.time - now).toDouble() / MINUTE).toInt())
        val trip = geo.stops.filter { it == p.pickup || it == p.dropoff ||
            haversine(p.pickup.point, it.point) + haversine(it.point, p.dropoff.point) < haversine(p.pickup.point, p.dropoff.point) * 1.15 }
            .sortedBy { haversine(p.pickup.point, it.point) }
        return JSONObject().put("passenger_status", passengerStatus(p, now)).put("pickup_time", formatDate(p.pickupTime))
            .put("pickup_waiting_time", waiting).put("refresh_frequency", if (waiting <= 20) 10 else 60)
            .put("driver_location", JSONObject().put("latitude", driver.lat).put("longitude", driver.lng))
            .put("access_extra_seat", JSONObject().put("requested_access_seats", if (b.access > 0) b.access else -1))
            .put("trip_map", JSONArray(trip.map { it.json() }))
    }

    // ---- Wallet and cards

    private fun purchaseConditions(c: Call): JSONObject {
        user(c)
        return JSONObject().put("conditions", JSONArray(data.text("credit_packs.json")))
    }

    private fun purchaseCredits(c: Call): JSONObject {
        val a = user(c)
        val value = c.needInt("value")
        val price = c.needInt("price")
        val packs = JSONArray(data.text("credit_packs.json"))
        if ((0 until packs.length()).none { packs.getJSONArray(it).getInt(0) == value && packs.getJSONArray(it).getInt(1) == price })
            throw ApiError(400, 400, "Offre de crédits inconnue")
        if (c.obj("payment_params")?.optString("method") == "credit") throw ApiError(400, 400, "Les crédits ne s'achètent pas avec des crédits")
        pay(a, c.obj("payment_params"), price.toDouble())
        a.credits = round2(a.credits + value)
        return JSONObject().put("wallet", a.wallet()).put("message", "$value crédits ajoutés")
    }

    private fun luhn(n: String) = n.reversed().mapIndexed { i, ch -> val d = ch - '0'; if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d }.sum() % 10 == 0

    /** A card checked (number, expiry), not yet saved. */
    private fun newCard(a: Account, number: String?, expiration: String?, name: String?): Card {
        val digits = number.orEmpty().replace(" ", "")
        val exp = Regex("(\\d{2})/?(\\d{2})").matchEntire(expiration.orEmpty().trim())
        if (!Regex("[0-9]{13,19}").matches(digits) || !luhn(digits)) throw ApiError(422, 422, "Numéro de carte invalide")
        val now = java.time.YearMonth.from(java.time.Instant.ofEpochMilli(clock()).atZone(java.time.ZoneId.systemDefault()))
        if (exp == null || exp.groupValues[1].toInt() !in 1..12 ||
            java.time.YearMonth.of(2000 + exp.groupValues[2].toInt(), exp.groupValues[1].toInt()).isBefore(now)) throw ApiError(422, 422, "Date d'expiration invalide")
        val brand = when (digits[0]) { '4' -> "visa"; '5', '2' -> "mastercard"; '3' -> "amex"; else -> "cb" }
        return Card(nextId++, name, brand, digits.takeLast(4), "${exp.groupValues[1]}/${exp.groupValues[2]}", a.cards.isEmpty())
    }

    private fun card(c: Call): Pair<Account, Card> {
        val a = user(c)
        val id = c.needInt("id")
        return a to (a.cards.firstOrNull { it.id == id } ?: throw ApiError(404, 404, "Carte introuvable"))
    }

    private fun deleteCard(c: Call): JSONObject {
        val (a, card) = card(c)
        a.cards.remove(card)
        if (card.isDefault) a.cards.firstOrNull()?.isDefault = true
        return message("Carte supprimée")
    }

    private fun defaultCard(c: Call): JSONObject {
        val (a, card) = card(c)
        a.cards.forEach { it.isDefault = it == card }
        return message("Carte par défaut modifiée")
    }

    // ---- Other services

    private fun nearPoint(c: Call, lat: String = "latitude", lng: String = "longitude"): Point? {
        val y = c.str(lat)?.toDoubleOrNull() ?: return null
        val x = c.str(lng)?.toDoubleOrNull() ?: return null
        return Point(y, x)
    }

    /** OSRM's form: the two points in the path as "lng,lat;lng,lat", the route as GeoJSON coordinates. */
    private fun walkRoute(c: Call): JSONObject {
        val pts = c.need("path").split(";").map { it.split(",").map(String::toDouble) }
        // Public OSRM accepts two or more coordinates in the path and routes through each of them;
        // this stub accepts exactly two and answers any other count with a 400 error.
        if (pts.size != 2 || pts.any { it.size != 2 }) throw ApiError(400, 400, "Deux points attendus")
        val path = geo.walkPath(Point(pts[0][1], pts[0][0]), Point(pts[1][1], pts[1][0]))
        val coords = JSONArray(path.map { JSONArray().put(it.lng).put(it.lat) })
        // Public OSRM's route reply also has a top-level code of "Ok", gives each route its
        // distance, duration and legs, and encodes the geometry as a polyline unless GeoJSON is
        // requested. This stub always returns a GeoJSON LineString and nothing else for the route.
        return JSONObject().put("routes", JSONArray().put(JSONObject().put("geometry", JSONObject().put("type", "LineString").put("coordinates", coords))))
    }

    val routes: Map<String, (Call) -> JSONObject> = mapOf(
        "/api/get_parameters" to { _ -> parameters },
        "/api/sign_up" to ::signUp,
        "/api/sign_in" to ::signIn,
        "/api/get_user_infos" to ::userInfos,
        "/api/update_user" to ::updateUser,
        "/api/update_customer_profile" to ::updateUser,
        "/api/update_password" to ::updatePassword,
        "/api/get_phone_number_validation_code" to ::phoneCode,
        "/api/validate_phone_number" to ::validatePhone,
        "/api/send_request_reset_password" to ::resetPassword,
        "/api/delete_customer_account" to ::deleteAccount,
        "/api/set_favorite" to ::setFavorite,
        "/api/search_nodes" to { c -> JSONObject().put("nodes", JSONArray(geo.searchStops(c.str("keyword"), nearPoint(c), c.int("limit")).map { it.json() })) },
        "/api/search_rides" to ::createSearch,
        "/api/search_request" to ::getSearch,
        "/api/check_promo_code" to ::checkPromo,
        "/api/validate_booking" to ::validateBooking,
        "/api/get_next_bookings" to ::nextBookings,
        "/api/get_past_bookings" to ::pastBookings,
        "/api/get_cancelled_bookings" to ::cancelledBookings,
        "/api/cancel_booking" to ::cancelBooking,
        "/api/get_cancellation_reasons" to { _ -> JSONObject().put("cancellation_reasons", JSONArray(data.text("cancellation_reasons.json"))) },
        "/api/comment_cancelled_booking" to ::commentCancelled,
        "/api/change_passenger_seats" to ::changeSeats,
        "/api/change_booking_search" to ::changeDateSearch,
        "/api/change_booking_validate" to ::changeDateValidate,
        "/api/rate_past_booking" to ::rate,
        "/api/get_current_booking_info" to ::currentInfo,
        "/api/confirm_driver_deviation" to { c -> booking(c).let { if (it.state != "VALIDATED") throw ApiError(400, 400, "Réservation non validée") }; message("Détour accepté") },
        "/api/get_customer_wallet" to { c -> user(c).wallet() },
        "/api/get_credit_purchase_conditions" to ::purchaseConditions,
        "/api/purchase_credits" to ::purchaseCredits,
        "/payline/get_payment_methods" to { c -> JSONObject().put("cards", JSONArray(user(c).cards.map { it.json() })) },
        "/payline/add_credit_card" to { c -> user(c).let { it.cards += newCard(it, c.str("card_number"), c.str("expiration_date"), c.str("name")) }; message("Carte enregistrée") },
        "/payline/delete_payment_method" to ::deleteCard,
        "/payline/set_default_method" to ::defaultCard,
        "/google/autocomplete" to { c -> JSONObject().put("predictions", JSONArray(geo.autocomplete(c.str("input").orEmpty(), nearPoint(c, "lat", "lng")))) },
        "/google/geocode" to { c ->
            val p = geo.geocode(c.need("address")) ?: throw ApiError(404, 404, "Adresse introuvable")
            JSONObject().put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude"))
        },
        "/osrm/route/v1/foot" to ::walkRoute,
        "/marketing/get_marketing_events" to { _ -> JSONObject().put("events", JSONArray(data.text("marketing_events.json"))) }
    )
}
