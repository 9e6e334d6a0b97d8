// Stand-in for the app's backend: city and courier orders as the passenger and the driver see them
// (create, offers, take, arrival time, wait, ready, complete, cancel), the driver's shift and
// balance, reviews, claims, cancel reasons, driver locations, car models, adverts, and the Telegram
// bot API the app reports to, and Google's driving directions (a straight line between the two points). One order's state is shared by both sides; each change is pushed to
// the other side's realtime socket under the event names the app's screens listen for.
package backend

import backend.Backend.Companion.json
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** Order statuses the app's screens switch on. */
object OrderStatus {
    const val NEW = 1; const val FOUND = 2; const val COMPLETED = 3; const val DRIVER_WAIT = 4
    const val IN_RIDE = 5; const val CANCELED = 6; const val PRICE_OFFERED = 9; const val TIME_ARRIVE = 12
    val active = setOf(NEW, PRICE_OFFERED, FOUND, TIME_ARRIVE, DRIVER_WAIT, IN_RIDE)
    val withDriver = setOf(FOUND, TIME_ARRIVE, DRIVER_WAIT, IN_RIDE)
}

class Order(
    val id: Int, val passengerId: Int, var locationFrom: String, var locationTo: String,
    val coordinatesFrom: String, val coordinatesTo: String, var price: Int, val comment: String,
    val orderType: String
) {
    var status = OrderStatus.NEW
    var driverId = 0
    var timeArrive = 0
    val createdAt = now()
    var options = mutableListOf<Int>()
}

class Offer(val id: Int, val orderId: Int, val driverId: Int, val price: Int) { val createdAt = now() }

class Review(val id: Int, val orderId: Int) {
    var ratingForDriver: Int? = null; var commentForDriver = ""
    var ratingForPassenger: Int? = null; var commentForPassenger = ""
}

/** A driver's shift, car and last known position. */
class DriverState(val driverId: Int) {
    var available = false
    var latitude = "49.806"; var longitude = "73.085"
    var carNumber = "123ABC09"; var carColor = "Белый"; var carModel = 1
}

class CarModel(val id: Int, val make: String, val model: String)

class OrderTables {
    val orders = mutableListOf<Order>()
    val offers = mutableListOf<Offer>()
    val reviews = mutableListOf<Review>()
    val claims = mutableListOf<Pair<Int, String>>()
    val cancelReasons = mutableListOf<Pair<Int, String>>()
    val drivers = HashMap<Int, DriverState>()
    val carModels = mutableListOf(CarModel(1, "Toyota", "Camry"), CarModel(2, "Hyundai", "Accent"))
    val advertClicks = mutableListOf<Int>()
    /** The texts sent to the Telegram bot. */
    val telegram = mutableListOf<String>()
    var nextId = 1
}

val Db.orders get() = part { OrderTables() }

/** The commission taken from the driver's balance when an order is completed, in percent. */
const val COMMISSION_PERCENT = 5

private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

fun Db.driverState(driverId: Int) = orders.drivers.getOrPut(driverId) { DriverState(driverId) }
private fun Db.driverUser(driverId: Int) = users.first { it.driverId == driverId }
private fun Db.order(id: Int?) = orders.orders.firstOrNull { it.id == id }

/** The rating as order views send it: a whole number, 0 before the first rating (the app shows "Новичок"). */
private fun Db.ratingNumber(user: User, asDriver: Boolean) =
    (ratingOf(user, asDriver).first as? String)?.toDoubleOrNull()?.let { Math.round(it).toInt() } ?: 0

private fun Db.passengerJson(order: Order): Map<String, Any?> = users.first { it.id == order.passengerId }.let {
    mapOf("avatar" to it.avatar, "extraName" to it.fio, "phone" to it.phone, "userRating" to ratingNumber(it, asDriver = false))
}

private fun Db.driverEntity(driverId: Int): Map<String, Any?>? = if (driverId == 0) null else {
    val user = driverUser(driverId)
    val state = driverState(driverId)
    val car = orders.carModels.first { it.id == state.carModel }
    mapOf("avatar" to user.avatar, "extraName" to user.fio, "phone" to user.phone, "userRating" to ratingNumber(user, asDriver = true),
        "carAutoModel" to "${car.make} ${car.model}", "carNumber" to state.carNumber, "carColor" to state.carColor)
}

private fun Db.tempDriverId(order: Order) = orders.offers.lastOrNull { it.orderId == order.id }?.driverId ?: 0

/** An order as the order lists, the active-order views and the status calls send it. */
fun Db.orderJson(order: Order): Map<String, Any?> {
    val offer = orders.offers.lastOrNull { it.orderId == order.id }
    val passenger = passengerJson(order)
    val driver = driverEntity(order.driverId)
    return mapOf(
        "id" to order.id, "passenger_id" to order.passengerId, "driver_id" to order.driverId,
        "location_from" to order.locationFrom, "location_to" to order.locationTo,
        "coordinates_from" to order.coordinatesFrom, "coordinates_to" to order.coordinatesTo,
        "price" to order.price, "discount_price" to 0, "driver_price" to offer?.price?.toString(),
        "comment" to order.comment, "status" to order.status, "statusName" to "", "type" to if (order.orderType == "courier") "2" else "1",
        "orderType" to order.orderType, "time_arrive" to order.timeArrive, "date_start" to order.createdAt,
        "created_at" to order.createdAt, "updated_at" to order.createdAt, "distance" to "",
        "temp_driver_id" to (offer?.driverId ?: ""), "order_scenario" to "", "orderOptions" to order.options,
        "passengerEntity" to passenger, "passengerExtraName" to passenger["extraName"],
        "passengerFio" to passenger["extraName"], "passengerUserName" to passenger["extraName"],
        "driverPhoneNumber" to driver?.get("phone"), "driverEntity" to driver,
        "tempDriverEntity" to offer?.let { driverEntity(it.driverId) }, "reviewId" to orders.reviews.firstOrNull { it.orderId == order.id }?.id,
        "driverLocation" to (if (order.driverId == 0) null else driverState(order.driverId).let {
            mapOf("id" to order.driverId, "user_id" to driverUser(order.driverId).id, "latitude" to it.latitude, "longitude" to it.longitude)
        })
    )
}

/** The User-Status header the order lists carry: 1 active, 6 a passenger, 0 deleted, 5 blocked. */
private fun userStatus(user: User) = when {
    user.status == 0 -> 0
    user.status == 9 -> 5
    !user.modeDriver -> 6
    else -> 1
}

/** The 422 body of the shift, balance and take checks: {"data": [], "error": [{"field", "text"}]}. */
private fun refusal(field: String, text: String): MockResponse =
    json(mapOf("data" to emptyList<Any>(), "error" to listOf(mapOf("field" to field, "text" to text))), 422)

private const val NO_BALANCE = "Недостаточно средств на балансе"

fun Backend.orderRoutes() {
    fun Call.int(name: String) = param(name)?.toIntOrNull()
    fun pushDrivers(event: String, data: Any?) = db.users.filter { it.modeDriver }.forEach { push(it.id, event, data) }
    fun pushDriver(driverId: Int, event: String, data: Any?) { if (driverId != 0) push(db.driverUser(driverId).id, event, data) }

    fun Call.create(orderType: String): MockResponse = authorized { me ->
        val price = int("price") ?: 0
        when {
            param("location_from").isNullOrBlank() || param("location_to").isNullOrBlank() -> Backend.error(422, "Укажите адрес", "location_from")
            price <= 0 -> Backend.error(422, "Укажите цену", "price")
            db.orders.orders.any { it.passengerId == me.id && it.status in OrderStatus.active } -> Backend.error(422, "У вас уже есть активный заказ")
            else -> {
                val order = Order(db.orders.nextId++, me.id, param("location_from")!!, param("location_to")!!,
                    param("coordinates_from") ?: "", param("coordinates_to") ?: "", price, param("comment") ?: "", orderType)
                db.orders.orders.add(order)
                pushDrivers("event_new_order", mapOf("id" to order.id))
                json(db.orderJson(order) + mapOf("price" to price.toString(), "status" to order.status.toString()))
            }
        }
    }
    on("POST", "v1/order/create-new") { create("in_city") }
    on("POST", "v1/order/create-delivery") { create("courier") }

    /** Runs [block] on the order the form names when [me] may act on it, else 404. */
    fun Call.myOrder(me: User, block: (Order) -> MockResponse): MockResponse {
        val order = db.order(int("order_id") ?: int("id"))
        return if (order == null || (order.passengerId != me.id && order.driverId != me.driverId && db.tempDriverId(order) != me.driverId))
            Backend.error(404, "Заказ не найден") else block(order)
    }

    // The driver's feed: new orders and orders with price offers; the mixed feed adds the deliveries
    // waiting for a driver.
    fun Call.feed(mixed: Boolean): MockResponse = authorized { me ->
        val orders = db.orders.orders.filter { it.status == OrderStatus.NEW || it.status == OrderStatus.PRICE_OFFERED }
            .map { db.orderJson(it) }
        val supplies = if (!mixed) emptyList() else db.delivery.supplies.filter { it.status == SUPPLY_WAITING && it.driverId == 0 }.map {
            val supply = db.supplyJson(it)
            supply + mapOf("orderType" to "delivery", "shopInfo" to supply["shop"], "userPhone" to (supply["user"] as Map<*, *>)["phone"])
        }
        json(if (me.modeDriver) orders + supplies else emptyList<Any>()).setHeader("User-Status", userStatus(me))
    }
    on("GET", "v1/order") { feed(mixed = false) }
    on("GET", "v1/order/mixed") { feed(mixed = true) }

    on("GET", "v1/order/active-for-driver") {
        authorized { me ->
            json(db.orders.orders.filter { it.driverId == me.driverId && me.driverId != 0 && it.status in OrderStatus.withDriver }.map { db.orderJson(it) })
        }
    }
    on("GET", "v1/order/active-any-order") {
        authorized { me -> json(db.orders.orders.filter { it.driverId == me.driverId && it.status in OrderStatus.withDriver }.map { db.orderJson(it) }) }
    }
    on("GET", "v1/order/active-for-passenger") {
        authorized { me -> json(db.orders.orders.filter { it.passengerId == me.id && it.status in OrderStatus.active }.map { db.orderJson(it) }) }
    }
    on("GET", "v1/order/view") { authorized { me -> myOrder(me) { json(db.orderJson(it)) } } }

    // Driver: take an order at its price, or offer another price, or withdraw the offer.
    on("POST", "v1/order/take") {
        authorized { me ->
            val order = db.order(int("order_id"))
            when {
                order == null || order.status !in OrderStatus.active -> json(mapOf("error" to "Вы не можете принять данный заказ"), 422)
                order.driverId != 0 -> json(mapOf("error" to "У данного заказа уже есть водитель"), 422)
                me.balance <= 0 -> json(mapOf("error" to NO_BALANCE), 422)
                else -> {
                    order.driverId = me.driverId
                    order.status = OrderStatus.FOUND
                    db.orders.offers.removeAll { it.orderId == order.id }
                    push(order.passengerId, "event_order_taken", mapOf("id" to order.id))
                    json(db.orderJson(order))
                }
            }
        }
    }
    on("POST", "v1/order/offer-price") {
        authorized { me ->
            val order = db.order(int("order_id"))
            val price = int("price") ?: 0
            when {
                order == null || order.driverId != 0 || order.status !in OrderStatus.active -> json(mapOf("error" to "Вы не можете принять данный заказ"), 422)
                me.balance <= 0 -> json(mapOf("error" to NO_BALANCE), 422)
                price <= 0 -> json(mapOf("error" to "Укажите цену"), 422)
                else -> {
                    db.orders.offers.removeAll { it.orderId == order.id && it.driverId == me.driverId }
                    db.orders.offers.add(Offer(db.orders.nextId++, order.id, me.driverId, price))
                    order.status = OrderStatus.PRICE_OFFERED
                    push(order.passengerId, "event_driver_offer_price", mapOf("id" to order.id, "price" to price))
                    json(mapOf("price" to price, "discount_price" to 0))
                }
            }
        }
    }
    /** Drops [driverId]'s offer; without offers left the order is new again. */
    fun dropOffer(order: Order, driverId: Int) {
        db.orders.offers.removeAll { it.orderId == order.id && it.driverId == driverId }
        if (order.status == OrderStatus.PRICE_OFFERED && db.orders.offers.none { it.orderId == order.id }) order.status = OrderStatus.NEW
    }
    on("POST", "v1/order/refuse") {
        authorized { me ->
            myOrder(me) { order ->
                dropOffer(order, me.driverId)
                push(order.passengerId, "event_driver_decline_price", mapOf("id" to order.id))
                json(mapOf("success" to true))
            }
        }
    }

    // Passenger: the drivers' offers, and accepting or rejecting one.
    on("GET", "v1/order/multi-prices") {
        authorized { me ->
            myOrder(me) { order ->
                json(db.orders.offers.filter { it.orderId == order.id }.map { offer ->
                    val user = db.driverUser(offer.driverId)
                    val state = db.driverState(offer.driverId)
                    mapOf("id" to offer.id, "order_id" to order.id, "driver_id" to offer.driverId, "price" to offer.price,
                        "discount_price" to 0, "created_at" to offer.createdAt, "updated_at" to offer.createdAt,
                        "driverInfo" to mapOf("avatar" to user.avatar, "fio" to user.fio, "rating" to db.ratingNumber(user, asDriver = true),
                            "car" to mapOf("color" to state.carColor, "model" to db.driverEntity(offer.driverId)!!["carAutoModel"], "number" to state.carNumber)))
                })
            }
        }
    }
    fun Call.accept(me: User, driverId: Int?): MockResponse = myOrder(me) { order ->
        val offer = db.orders.offers.lastOrNull { it.orderId == order.id && (driverId == null || it.driverId == driverId) }
        if (order.passengerId != me.id || offer == null || order.driverId != 0) Backend.error(422, "Предложение водителя не найдено")
        else {
            order.driverId = offer.driverId
            order.price = offer.price
            order.status = OrderStatus.FOUND
            db.orders.offers.removeAll { it.orderId == order.id }
            val accepted = mapOf("id" to order.id, "price" to offer.price.toString(), "discount_price" to 0)
            pushDriver(offer.driverId, "event_passenger_accept_price", accepted)
            push(order.passengerId, "event_passenger_accept_price", accepted)
            json(db.orderJson(order))
        }
    }
    fun Call.reject(me: User, driverId: Int?): MockResponse = myOrder(me) { order ->
        val offer = db.orders.offers.lastOrNull { it.orderId == order.id && (driverId == null || it.driverId == driverId) }
        if (order.passengerId != me.id || offer == null) Backend.error(422, "Предложение водителя не найдено")
        else {
            dropOffer(order, offer.driverId)
            pushDriver(offer.driverId, "event_passenger_reject_price", mapOf("id" to order.id))
            json(db.orderJson(order))
        }
    }
    on("POST", "v1/order/passenger-accept-certain-driver") { authorized { me -> accept(me, int("driver_id")) } }
    on("POST", "v1/order/passenger-reject-certain-driver") { authorized { me -> reject(me, int("driver_id")) } }
    on("POST", "v1/order/passenger-accept") { authorized { me -> accept(me, null) } }
    on("POST", "v1/order/passenger-reject") { authorized { me -> reject(me, null) } }

    /** Moves an order its driver (or, with [byPassenger], its passenger) acts on from one of [from] to [to]. */
    fun Call.step(from: Set<Int>, to: Int, event: String, byPassenger: Boolean = false, change: (Order) -> Unit = {}): MockResponse =
        authorized { me ->
            myOrder(me) { order ->
                val mine = if (byPassenger) order.passengerId == me.id else order.driverId == me.driverId
                if (!mine || order.status !in from) Backend.error(422, "Нельзя изменить статус заказа")
                else {
                    order.status = to
                    change(order)
                    if (byPassenger) pushDriver(order.driverId, event, mapOf("id" to order.id))
                    else push(order.passengerId, event, mapOf("id" to order.id, "time_arrive" to order.timeArrive,
                        "car" to db.driverEntity(order.driverId)!!.let { mapOf("model" to it["carAutoModel"], "number" to it["carNumber"], "color" to it["carColor"]) }))
                    json(db.orderJson(order))
                }
            }
        }
    on("POST", "v1/order/time-arrive") {
        val time = int("time") ?: 0
        if (time <= 0) Backend.error(422, "Укажите время", "time")
        else step(setOf(OrderStatus.FOUND, OrderStatus.TIME_ARRIVE), OrderStatus.TIME_ARRIVE, "event_order_time") { it.timeArrive = time }
    }
    on("POST", "v1/order/driver-wait") { step(setOf(OrderStatus.FOUND, OrderStatus.TIME_ARRIVE), OrderStatus.DRIVER_WAIT, "event_driver_wait") }
    on("POST", "v1/order/passenger-ready") { step(setOf(OrderStatus.DRIVER_WAIT), OrderStatus.IN_RIDE, "event_passenger_ready", byPassenger = true) }

    on("POST", "v1/order/completed") {
        authorized { me ->
            myOrder(me) { order ->
                if (order.status !in OrderStatus.withDriver) Backend.error(422, "Нельзя завершить заказ")
                else {
                    order.status = OrderStatus.COMPLETED
                    db.orders.reviews.add(Review(db.orders.nextId++, order.id))
                    db.driverUser(order.driverId).balance -= order.price * COMMISSION_PERCENT / 100
                    if (me.id == order.passengerId) pushDriver(order.driverId, "event_order_complete", mapOf("id" to order.id))
                    else push(order.passengerId, "event_order_complete", mapOf("id" to order.id))
                    json(db.orderJson(order))
                }
            }
        }
    }
    // A passenger's cancel ends the order; a driver's cancel gives it back to the feed.
    on("POST", "v1/order/canceled") {
        authorized { me ->
            myOrder(me) { order ->
                when {
                    order.status !in OrderStatus.active -> Backend.error(422, "Нельзя отменить заказ")
                    me.id == order.passengerId -> {
                        order.status = OrderStatus.CANCELED
                        pushDriver(order.driverId, "event_order_cancel_passenger", mapOf("id" to order.id))
                        json(db.orderJson(order))
                    }
                    else -> {
                        order.driverId = 0
                        order.timeArrive = 0
                        order.status = OrderStatus.NEW
                        push(order.passengerId, "event_order_cancel_driver", mapOf("id" to order.id))
                        json(db.orderJson(order))
                    }
                }
            }
        }
    }
    // Passenger: change the price or the addresses of an order no driver has yet.
    on("PUT", "v1/order/update") {
        authorized { me ->
            myOrder(me) { order ->
                if (order.passengerId != me.id || order.driverId != 0) Backend.error(422, "Заказ уже нельзя изменить")
                else {
                    int("price")?.let { order.price = it }
                    param("location_from")?.let { order.locationFrom = it }
                    param("location_to")?.let { order.locationTo = it }
                    pushDrivers("event_order_change_price", mapOf("id" to order.id.toString(), "price" to order.price, "discount_price" to 0))
                    json(db.orderJson(order) + mapOf("price" to order.price.toString(), "status" to order.status.toString()))
                }
            }
        }
    }
    on("PUT", "v1/order-option/update") {
        authorized { me -> myOrder(me) { order -> order.options = param("options").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toMutableList(); json(order.options) } }
    }
    on("PUT", "v1/order-option/delete") {
        authorized { me -> myOrder(me) { order -> order.options.remove(int("option_id")); json(order.options) } }
    }

    on("GET", "v1/order/history-for-driver") {
        authorized { me -> json(db.orders.orders.filter { it.driverId == me.driverId && me.driverId != 0 && it.status == OrderStatus.COMPLETED }.reversed().map { db.orderJson(it) }) }
    }
    on("GET", "v1/order/history-for-passenger") {
        authorized { me -> json(db.orders.orders.filter { it.passengerId == me.id && it.status == OrderStatus.COMPLETED }.reversed().map { db.orderJson(it) }) }
    }

    // Reviews: one per completed order, rated by each side.
    on("GET", "v1/order/last-completed-without-comment") {
        authorized { me ->
            db.orders.orders.lastOrNull { order ->
                val review = db.orders.reviews.firstOrNull { it.orderId == order.id }
                order.status == OrderStatus.COMPLETED && review != null &&
                    ((me.modeDriver && order.driverId == me.driverId && review.ratingForPassenger == null) ||
                        (!me.modeDriver && order.passengerId == me.id && review.ratingForDriver == null))
            }?.let { json(db.orderJson(it)) } ?: Backend.error(404, "Заказ не найден")
        }
    }
    on("GET", "v1/review") {
        authorized { json(db.orders.reviews.filter { r -> r.orderId == int("order_id") }.map { mapOf("id" to it.id) }) }
    }
    on("PUT", "v1/review/update") {
        authorized { me ->
            val review = db.orders.reviews.firstOrNull { it.id == int("id") }
            val order = review?.let { db.order(it.orderId) }
            when {
                review == null || order == null -> Backend.error(404, "Отзыв не найден")
                int("rating_for_driver") != null && order.passengerId == me.id -> {
                    review.ratingForDriver = int("rating_for_driver"); review.commentForDriver = param("comment_for_driver").orEmpty()
                    json(mapOf("success" to true))
                }
                int("rating_for_passenger") != null && order.driverId == me.driverId -> {
                    review.ratingForPassenger = int("rating_for_passenger"); review.commentForPassenger = param("comment_for_passenger").orEmpty()
                    json(mapOf("success" to true))
                }
                else -> Backend.error(422, "Укажите оценку", "rating")
            }
        }
    }
    fun reviewsAbout(me: User, asDriver: Boolean) = json(db.orders.reviews.mapNotNull { review ->
        val order = db.order(review.orderId)!!
        val rating = if (asDriver) review.ratingForDriver else review.ratingForPassenger
        if (rating == null || (if (asDriver) order.driverId != me.driverId else order.passengerId != me.id)) null
        else {
            val passenger = db.users.first { it.id == order.passengerId }
            val driver = db.driverUser(order.driverId)
            mapOf("comment_for_driver" to review.commentForDriver, "comment_for_passenger" to review.commentForPassenger,
                "rating_for_driver" to (review.ratingForDriver ?: 0), "rating_for_passenger" to (review.ratingForPassenger ?: 0),
                "created_at" to order.createdAt,
                "infoAboutPassenger" to mapOf("avatar" to passenger.avatar, "fio" to passenger.fio, "rating" to db.ratingOf(passenger, asDriver = false).first),
                "infoAboutDriver" to mapOf("avatar" to driver.avatar, "fio" to driver.fio, "rating" to db.ratingOf(driver, asDriver = true).first))
        }
    })
    on("GET", "v1/review/driver") { authorized { me -> reviewsAbout(me, asDriver = true) } }
    on("GET", "v1/review/passenger") { authorized { me -> reviewsAbout(me, asDriver = false) } }

    on("POST", "v1/claim/create") {
        authorized { me ->
            val reason = param("reason").orEmpty()
            if (reason.isBlank()) Backend.error(422, "Укажите причину", "reason")
            else myOrderOrAny(me) { order -> db.orders.claims.add(order.id to reason); json(mapOf("success" to true)) }
        }
    }
    on("POST", "v1/order-reason/create") {
        authorized { me -> myOrder(me) { order -> db.orders.cancelReasons.add(order.id to param("text").orEmpty()); json(mapOf("success" to true)) } }
    }

    // The driver's shift and balance.
    on("GET", "v2/user/switch-available") {
        authorized { me ->
            val state = db.driverState(me.driverId)
            if (!me.modeDriver) Backend.error(403, "Вы не водитель")
            else if (!state.available && me.balance <= 0) refusal("balance", NO_BALANCE)
            else {
                state.available = !state.available
                json(mapOf("error" to null, "data" to listOf(mapOf("available" to state.available, "avatarUrl" to me.avatar,
                    "balance" to me.balance.toString(), "city" to db.cities.first { it.id == me.cityId }.let { mapOf("id" to it.id, "name" to it.name, "region_id" to it.regionId.toString(), "crt_date" to "", "maps" to "") },
                    "corp" to false, "courierStatus" to false, "extraName" to me.fio, "locationId" to me.id, "token" to null,
                    "userRating" to db.ratingOf(me, asDriver = false).first))))
            }
        }
    }
    on("GET", "v2/driver/info") {
        authorized { me ->
            val state = db.driverState(me.driverId)
            json(mapOf("error" to null, "data" to mapOf("id" to me.driverId, "age" to db.driverProfile(me.driverId).age,
                "available" to state.available,
                "available_food" to me.availableFood, "balance" to me.balance, "car" to db.carJson(me.driverId), "car_id" to me.driverId,
                "criminal_record" to false, "driverRating" to db.ratingOf(me, asDriver = true).first, "experience" to 5, "shift_type" to 0)))
        }
    }
    on("POST", "v2/driver/check-take-order") {
        authorized { me ->
            when {
                param("id").isNullOrBlank() -> json(mapOf("data" to null, "error" to listOf(mapOf("text" to "Заказ не найден"))), 404)
                me.balance <= 0 -> refusal("balance", NO_BALANCE)
                else -> json(mapOf("data" to listOf(true), "error" to null))
            }
        }
    }
    on("GET", "v1/car-model/index") {
        authorized { json(db.orders.carModels.filter { c -> c.id == int("id") }.map { mapOf("id" to it.id, "make" to it.make, "model" to it.model) }) }
    }

    on("POST", "v1/location/update") {
        authorized { me ->
            // The sign-in's locationId is the user's id.
            if (int("id") != me.id) return@authorized Backend.error(404, "Локация не найдена")
            val state = db.driverState(me.driverId)
            state.latitude = param("latitude") ?: state.latitude
            state.longitude = param("longitude") ?: state.longitude
            json(mapOf("id" to int("id"), "user_id" to me.id, "latitude" to state.latitude, "longitude" to state.longitude))
        }
    }
    on("GET", "v1/location/get-location") {
        authorized {
            val user = db.users.firstOrNull { u -> u.id == int("id") } ?: db.users.firstOrNull { u -> u.driverId == int("id") && u.driverId != 0 }
            if (user == null || user.driverId == 0) Backend.error(404, "Водитель не найден")
            else db.driverState(user.driverId).let { json(mapOf("id" to user.id, "user_id" to user.id, "latitude" to it.latitude, "longitude" to it.longitude)) }
        }
    }

    on("GET", "v1/advert/get-advert") {
        authorized { json(mapOf("id" to 1, "name" to "Такси в аэропорт", "link" to "https://${Backend.HOST}/advert/1", "imageUrl" to "")) }
    }
    on("GET", "v1/advert/click") {
        authorized { int("id")?.let { id -> db.orders.advertClicks.add(id); json(true) } ?: Backend.error(404, "Реклама не найдена") }
    }

    // Google Directions (maps.googleapis.com points here): one leg along the straight line, at 30 km/h.
    on("GET", "maps/api/directions/json") {
        // The stub accepts origin and destination only as "lat,lng" number pairs and answers
        // status NOT_FOUND with no routes for anything else, whereas Google's Directions API also
        // geocodes addresses and place IDs; the key, travel mode and other parameters are ignored
        // here, while Google refuses a request without a valid key.
        val (from, to) = listOf("origin", "destination").map { p -> param(p).orEmpty().split(",").mapNotNull { it.toDoubleOrNull() } }
        if (from.size != 2 || to.size != 2) json(mapOf("status" to "NOT_FOUND", "routes" to emptyList<Any>()))
        else {
            val meters = distanceMeters(from[0], from[1], to[0], to[1])
            // Each route holds just one leg with one step, carrying only distance, duration and
            // that step's polyline; routes from Google also carry fields such as
            // overview_polyline, bounds and the legs' start and end locations and addresses, which
            // this answer leaves out.
            val leg = mapOf("distance" to mapOf("value" to meters, "text" to "%.1f км".format(java.util.Locale.US, meters / 1000.0)),
                "duration" to mapOf("value" to meters * 120 / 1000, "text" to "${maxOf(1, meters * 2 / 1000)} мин"),
                "steps" to listOf(mapOf("polyline" to mapOf("points" to encodePolyline(from, to)))))
            json(mapOf("status" to "OK", "routes" to listOf(mapOf("legs" to listOf(leg))))).setHeader("Content-Type", "application/json; charset=UTF-8")
        }
    }

    // The Telegram bot API (api.telegram.org points here): keeps each message's text.
    on("GET", "bot*") {
        // Any GET or POST path starting with "bot" is answered ok and its text kept, whatever the
        // token or method; the Telegram Bot API checks the token and method, requires chat_id for
        // sendMessage (answering ok false otherwise), and its result message also has fields such
        // as chat and date, which this stub leaves out.
        db.orders.telegram.add(param("text").orEmpty())
        json(mapOf("ok" to true, "result" to mapOf("message_id" to db.orders.telegram.size, "text" to param("text"))))
    }
    on("POST", "bot*") {
        db.orders.telegram.add(param("text").orEmpty())
        json(mapOf("ok" to true, "result" to mapOf("message_id" to db.orders.telegram.size, "text" to param("text"))))
    }
}

/** A claim names any order the caller has seen: the feed's or one of their own. */
private fun Call.myOrderOrAny(me: User, block: (Order) -> MockResponse): MockResponse =
    db.orders.orders.firstOrNull { it.id == param("order_id")?.toIntOrNull() }?.let(block) ?: Backend.error(404, "Заказ не найден")

private fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return (2 * 6_371_000 * Math.asin(Math.sqrt(a))).toInt()
}

/** Google's encoded polyline of [points] (each lat, lng). */
private fun encodePolyline(vararg points: List<Double>): String {
    val out = StringBuilder()
    var last = listOf(0L, 0L)
    for (point in points) {
        val e5 = point.map { Math.round(it * 1e5) }
        for (i in 0..1) {
            var v = (e5[i] - last[i]).let { if (it < 0) (it shl 1).inv() else it shl 1 }
            while (v >= 0x20) {
                out.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                v = v shr 5
            }
            out.append((v + 63).toInt().toChar())
        }
        last = e5
    }
    return out.toString()
}
