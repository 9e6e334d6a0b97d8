// Stand-in for the app's backend: intercity rides (v1/ride/*, v1/ride-companion/*). Drivers post
// ride offers (creator 2) and passengers post ride requests (creator 1); a passenger who agreed
// with a driver is attached to the driver's ride as a companion. Calls are logged to each user's
// history, and every change is told on the realtime socket (event_new_ride, event_ride_cancel,
// event_ride_complete).
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json
import java.text.SimpleDateFormat
import java.util.Date

/** Status 1 open, 2 under way (a driver's ride) or attached to one (a request), 3 completed,
 *  4 cancelled, 5 open again after its driver's ride was cancelled. */
class IntercityRide(
    val id: Int, val creator: Int, val creatorId: Int, val fio: String,
    val locationFrom: String, val locationTo: String, val addressFrom: String, val addressTo: String,
    val comment: String, val price: Int, val dateStart: String, var status: Int, val createdAt: String
) {
    /** On a passenger's request: the driver's ride it is attached to. */
    var rideIdOfDriver: Int? = null
    /** On a driver's ride: the passengers riding along. */
    val companions = mutableListOf<RideCompanion>()
    val active get() = status == 1 || status == 2 || status == 5
}

class RideCompanion(val id: Int, val rideId: Int, val userId: Int, val requestId: Int?, val createdAt: String)
class CallLog(val id: Int, val userId: Int, val rideId: Int, val createdAt: String)
class RideReview(val id: Int, val rideId: Int, val passengerId: Int, val driverId: Int) {
    var rating = 0
    var comment = ""
}

class IntercityTables {
    val rides = mutableListOf<IntercityRide>()
    val calls = mutableListOf<CallLog>()
    val reviews = mutableListOf<RideReview>()
    private var lastId = 0
    fun nextId() = ++lastId
}

val Db.intercity get() = part { IntercityTables() }

private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

private fun Db.rideJson(ride: IntercityRide, expand: String? = null): Map<String, Any?> {
    val creator = users.first { it.id == ride.creatorId }
    val json = mutableMapOf<String, Any?>(
        "id" to ride.id, "creator" to ride.creator, "creator_id" to ride.creatorId,
        "location_from" to ride.locationFrom, "location_to" to ride.locationTo,
        "address_from" to ride.addressFrom, "address_to" to ride.addressTo, "comment" to ride.comment,
        "price" to ride.price, "status" to ride.status, "date_start" to ride.dateStart,
        "created_at" to ride.createdAt, "updated_at" to ride.createdAt, "rideIdOfDriver" to ride.rideIdOfDriver,
        "creatorInfo" to userJson(creator) + ("username" to creator.fio)
    )
    val parts = expand.orEmpty().split(',')
    if ("rideDriver" in parts) json["rideDriver"] = ride.rideIdOfDriver?.let { id ->
        intercity.rides.first { it.id == id }.let { userJson(users.first { u -> u.id == it.creatorId }) }
    }
    if ("companions" in parts) json["companions"] = ride.companions.map { c ->
        val user = users.first { it.id == c.userId }
        val request = intercity.rides.firstOrNull { it.id == c.requestId }
        mapOf(
            "id" to c.id, "ride_id" to c.rideId, "companion_id" to c.userId, "is_driver" to false, "status" to 1,
            "created_at" to c.createdAt,
            "payloadData" to mapOf(
                "ride_id_of_passenger" to c.requestId, "address_to" to (request?.locationTo ?: ride.locationTo),
                "price" to (request?.price ?: ride.price).toString(), "username" to user.fio, "avatar" to user.avatar,
                "phone" to user.phone, "rating" to ratingOf(user, asDriver = false).first, "extraName" to user.fio
            )
        )
    }
    return json
}

/** Tells every other open socket that the rides changed. */
private fun Call.tellAll(event: String, me: User, ride: IntercityRide) {
    db.users.filter { it.id != me.id }.forEach { backend.push(it.id, event, mapOf("ride_id" to ride.id)) }
}

/** Open rides of one kind, filtered as the lists ask: by cities and by the departure day. */
private fun Call.openRides(creator: Int) = json(db.intercity.rides.filter { ride ->
    ride.creator == creator && (ride.status == 1 || ride.status == 5) &&
        param("location_from").let { it.isNullOrEmpty() || it == ride.locationFrom } &&
        param("location_to").let { it.isNullOrEmpty() || it == ride.locationTo } &&
        param("date_start").let { it.isNullOrEmpty() || ride.dateStart.startsWith(it) }
}.sortedBy { it.dateStart }.map { db.rideJson(it) })

/** The caller's own ride named by ride_id, or null. */
private fun Call.ownRide(me: User): IntercityRide? =
    param("ride_id")?.toIntOrNull()?.let { id -> db.intercity.rides.firstOrNull { it.id == id && it.creatorId == me.id } }

/** Ends the caller's own active ride with [status], after [also], and tells the others [event]. */
private fun Call.endRide(status: Int, event: String, also: (IntercityRide) -> Unit = {}) = authorized { me ->
    val ride = ownRide(me)
    when {
        ride == null -> error(404, "Поездка не найдена")
        !ride.active -> error(422, "Поездка уже завершена")
        else -> {
            ride.status = status
            also(ride)
            tellAll(event, me, ride)
            json(mapOf("success" to true))
        }
    }
}

fun Backend.intercityRoutes() {
    on("POST", "v1/ride/create") {
        authorized { me ->
            val creator = param("creator")?.toIntOrNull()
            val price = param("price")?.toIntOrNull()
            val date = param("date_start").orEmpty()
            when {
                creator != 1 && creator != 2 -> error(422, "Неверный тип поездки", "creator")
                param("creator_id")?.toIntOrNull() != me.id -> error(403, "Нельзя создать поездку за другого")
                param("location_from").isNullOrEmpty() -> error(422, "Укажите, откуда", "location_from")
                param("location_to").isNullOrEmpty() -> error(422, "Укажите, куда", "location_to")
                price == null || price <= 0 -> error(422, "Укажите стоимость", "price")
                !Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").matches(date) ->
                    error(422, "Неверная дата отправления", "date_start")
                db.intercity.rides.any { it.creatorId == me.id && it.creator == creator && it.active } ->
                    error(422, "У вас уже есть активная поездка")
                else -> {
                    val ride = IntercityRide(
                        db.intercity.nextId(), creator, me.id, param("fio").orEmpty(), param("location_from")!!,
                        param("location_to")!!, param("address_from").orEmpty(), param("address_to").orEmpty(),
                        param("comment").orEmpty(), price, date, param("status")?.toIntOrNull() ?: 1, now()
                    )
                    db.intercity.rides.add(ride)
                    tellAll("event_new_ride", me, ride)
                    json(db.rideJson(ride))
                }
            }
        }
    }
    on("GET", "v1/ride/passengers-ride") { authorized { openRides(1) } }
    on("GET", "v1/ride/drivers-ride") { authorized { openRides(2) } }
    on("GET", "v1/ride/active-for-driver") {
        authorized { me ->
            json(db.intercity.rides.filter { it.creatorId == me.id && it.creator == 2 && it.active }
                .map { db.rideJson(it, param("expand")) })
        }
    }
    on("GET", "v1/ride/active-for-passenger") {
        authorized { me ->
            json(db.intercity.rides.filter { it.creatorId == me.id && it.creator == 1 && it.active }
                .sortedByDescending { it.id }.map { db.rideJson(it, param("expand")) })
        }
    }
    on("GET", "v1/ride/index") {
        authorized {
            val ride = param("id")?.toIntOrNull()?.let { id -> db.intercity.rides.firstOrNull { it.id == id } }
            if (ride == null) error(404, "Поездка не найдена") else json(listOf(db.rideJson(ride, param("expand"))))
        }
    }
    on("GET", "v1/ride/view") {
        authorized {
            val ride = param("id")?.toIntOrNull()?.let { id -> db.intercity.rides.firstOrNull { it.id == id } }
            if (ride == null) error(404, "Поездка не найдена") else json(db.rideJson(ride, param("expand")))
        }
    }
    on("POST", "v1/ride/go") {
        authorized { me ->
            val ride = ownRide(me)
            when {
                ride == null -> error(404, "Поездка не найдена")
                ride.creator != 2 || ride.status != 1 -> error(422, "Поездку нельзя начать")
                else -> {
                    ride.status = 2
                    json(mapOf("success" to true))
                }
            }
        }
    }
    on("POST", "v1/ride/cancel") {
        endRide(4, "event_ride_cancel") { ride ->
            // The driver's passengers get their requests back open; a passenger leaves the ride.
            ride.companions.forEach { c ->
                db.intercity.rides.firstOrNull { it.id == c.requestId }?.apply { status = 5; rideIdOfDriver = null }
            }
            ride.rideIdOfDriver?.let { id ->
                db.intercity.rides.firstOrNull { it.id == id }?.companions?.removeAll { it.requestId == ride.id }
            }
        }
    }
    on("POST", "v1/ride/simple-complete") { endRide(3, "event_ride_complete") }
    // A driver ends the ride for everyone on it; a passenger ends their part. Each passenger gets a
    // review of the driver to fill in, and the passenger's answer names it.
    on("POST", "v1/ride/complete") {
        authorized { me ->
            val ride = ownRide(me)
            val driverRide = ride?.rideIdOfDriver?.let { id -> db.intercity.rides.firstOrNull { it.id == id } }
            when {
                ride == null -> error(404, "Поездка не найдена")
                !ride.active -> error(422, "Поездка уже завершена")
                ride.creator == 1 && driverRide == null -> error(422, "К заявке не прикреплён водитель")
                ride.creator == 2 -> {
                    ride.status = 3
                    ride.companions.forEach { c ->
                        db.intercity.rides.firstOrNull { it.id == c.requestId }?.status = 3
                        db.intercity.reviewFor(ride, c.userId)
                    }
                    tellAll("event_ride_complete", me, ride)
                    json(mapOf("success" to true))
                }
                else -> {
                    ride.status = 3
                    tellAll("event_ride_complete", me, ride)
                    json(mapOf("review_id" to db.intercity.reviewFor(driverRide!!, me.id).id))
                }
            }
        }
    }
    on("GET", "v1/ride/history") {
        authorized { me ->
            json(db.intercity.calls.filter { it.userId == me.id }.sortedByDescending { it.id }.map { call ->
                mapOf(
                    "id" to call.id, "ride_id" to call.rideId, "user_id" to call.userId, "status" to 1,
                    "created_at" to call.createdAt, "updated_at" to call.createdAt,
                    "ride" to db.rideJson(db.intercity.rides.first { it.id == call.rideId })
                )
            })
        }
    }
    // The call was to the creator of a ride still open: the newest active ride of the user with
    // that phone.
    on("POST", "v1/ride/add-history") {
        authorized { me ->
            val callee = db.users.firstOrNull { it.phone == param("phone") }
            val ride = db.intercity.rides.filter { it.creatorId == callee?.id && it.active }.maxByOrNull { it.id }
            if (ride == null) error(422, "Поездка этого номера не найдена", "phone")
            else CallLog(db.intercity.nextId(), me.id, ride.id, now()).let {
                db.intercity.calls.add(it)
                json(mapOf("id" to it.id, "ride_id" to ride.id))
            }
        }
    }
    on("GET", "v1/ride/remove-history") {
        authorized { me ->
            val id = param("id")?.toIntOrNull()
            if (db.intercity.calls.removeIf { it.id == id && it.userId == me.id }) json(mapOf("success" to true))
            else error(404, "Запись не найдена")
        }
    }
    // 2001: attached with the passenger's open request (its id comes back); 2002: attached with no
    // request; 2003: already riding along.
    on("POST", "v1/ride-companion/add-companion") {
        authorized { me ->
            val driver = db.users.firstOrNull { it.phone == param("phone") }
            val ride = db.intercity.rides.filter { it.creatorId == driver?.id && it.creator == 2 && it.active }.maxByOrNull { it.id }
            val userId = param("user_id")?.toIntOrNull()
            when {
                userId != me.id -> error(403, "Нельзя добавить другого пользователя")
                ride == null -> error(404, "Поездка водителя не найдена")
                ride.companions.any { it.userId == me.id } ->
                    json(mapOf("ride_id" to ride.id, "text" to "Вы уже попутчик", "status" to 2003))
                else -> {
                    val request = db.intercity.rides.firstOrNull {
                        it.creatorId == me.id && it.creator == 1 && (it.status == 1 || it.status == 5)
                    }
                    request?.apply { status = 2; rideIdOfDriver = ride.id }
                    ride.companions.add(RideCompanion(db.intercity.nextId(), ride.id, me.id, request?.id, now()))
                    backend.push(ride.creatorId, "event_new_ride", mapOf("ride_id" to ride.id))
                    if (request != null) json(mapOf("ride_id" to request.id, "text" to "Вы добавлены в поездку", "status" to 2001))
                    else json(mapOf("ride_id" to ride.id, "text" to "Вы добавлены в поездку", "status" to 2002))
                }
            }
        }
    }
    // The review paths are shared with city orders: calls about a ride are answered here, the
    // others are handed on.
    on("GET", "v1/review") {
        val rideId = param("ride_id")?.toIntOrNull()
        val passengerId = param("passenger_id")?.toIntOrNull()
        if (rideId == null) Backend.pass
        else authorized {
            json(db.intercity.reviews.filter { it.rideId == rideId && it.passengerId == passengerId }.map { mapOf("id" to it.id) })
        }
    }
    on("PUT", "v1/review/update") {
        val review = db.intercity.reviews.firstOrNull { it.id == param("id")?.toIntOrNull() }
        val rating = param("rating_for_driver")?.toIntOrNull()
        if (review == null) Backend.pass
        else authorized { me ->
            when {
                review.passengerId != me.id -> error(403, "Это не ваш отзыв")
                rating == null || rating !in 0..5 -> error(422, "Укажите оценку", "rating_for_driver")
                else -> {
                    review.rating = rating
                    review.comment = param("comment_for_driver").orEmpty()
                    json(mapOf("success" to true))
                }
            }
        }
    }
}

/**
 * The review a passenger of [ride] may leave about its driver, made once. Ride reviews are numbered
 * from 100001 so that the shared update call never takes one for a city order's review.
 */
private fun IntercityTables.reviewFor(ride: IntercityRide, passengerId: Int): RideReview =
    reviews.firstOrNull { it.rideId == ride.id && it.passengerId == passengerId }
        ?: RideReview(100_000 + nextId(), ride.id, passengerId, ride.creatorId).also { reviews.add(it) }
