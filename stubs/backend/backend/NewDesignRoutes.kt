// Stand-in for the app's backend: the v3 routes of the new screens: sign-in, registration and
// password restore by SMS code, push tokens, the paged city list, the passenger's intercity ride
// requests and their history, the drivers' rides, the passenger's city orders, and support messages.
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json

class Ride(
    val id: Int, val creatorId: Int, val locationFrom: String, val locationTo: String, val price: String,
    val dateStart: String, val time: String, val comment: String
) {
    /** 1 open, 2 completed, 3 cancelled. */
    var status = 1
}

class NewDesignTables {
    val rides = mutableListOf<Ride>()
    /** Support messages: (user id, type, text). */
    val supportMessages = mutableListOf<Triple<Int, String, String>>()
    var nextRideId = 1
}

val Db.newDesign get() = part { NewDesignTables() }

/** The user as the v3 sign-in and registration send it. */
fun Db.userJsonV3(user: User): Map<String, Any?> {
    val city = cities.first { it.id == user.cityId }
    return mapOf(
        "id" to user.id, "fio" to user.fio, "extraName" to user.fio, "username" to user.fio, "phone" to user.phone,
        "email" to user.email, "city_id" to user.cityId, "cityName" to city.name,
        "city" to mapOf("id" to city.id, "name" to city.name, "region_id" to city.regionId, "crt_date" to "", "maps" to ""),
        "driver_id" to user.driverId, "mode_driver" to user.modeDriver, "avatar" to user.avatar, "avatarUrl" to user.avatar,
        "token" to user.token, "status" to user.status, "balance" to user.balance,
        "userRating" to ratingOf(user, asDriver = false).first, "driverRating" to ratingOf(user, asDriver = true).first,
        "available" to false, "available_food" to false, "locationId" to user.id, "corp" to false,
        "courierStatus" to false, "mixed_order" to false, "auth_key" to "", "carModel" to "", "referer_code" to "",
        "type" to 1, "created_at" to 0, "updated_at" to 0
    )
}

private fun page(items: List<Any?>, page: Int, perPage: Int, path: String) = mapOf(
    "_links" to mapOf("self" to mapOf("href" to "https://${Backend.HOST}/$path?page=$page")),
    "_meta" to mapOf("currentPage" to page, "pageCount" to maxOf(1, (items.size + perPage - 1) / perPage),
        "perPage" to perPage, "totalCount" to items.size),
    "data" to items.drop((page - 1) * perPage).take(perPage)
)

private fun Db.rideJson(ride: Ride): Map<String, Any?> {
    val creator = users.first { it.id == ride.creatorId }
    val info = mapOf("id" to creator.id, "fio" to creator.fio, "phone" to creator.phone, "avatar" to creator.avatar,
        "userRating" to ratingOf(creator, asDriver = false).first, "driverRating" to ratingOf(creator, asDriver = true).first)
    return mapOf("id" to ride.id, "location_from" to ride.locationFrom, "location_to" to ride.locationTo,
        "price" to ride.price, "date_start" to "${ride.dateStart} ${ride.time}:00", "comment" to ride.comment,
        "creatorInfo" to info, "creator" to info)
}

private fun codeSent(user: Int, phone: String) =
    json(mapOf("data" to mapOf("check_link" to "", "check-link" to "", "id" to user, "text" to "Код отправлен на номер $phone")))

fun Backend.newDesignRoutes() {
    on("POST", "v3/auth/login") {
        val user = db.userByPhone(json["phone"] as String?) ?: return@on error(404, "Пользователь не найден")
        when {
            user.password != json["password"] -> error(422, "Неверный пароль", "password")
            user.status == 9 -> error(403, "Аккаунт заблокирован")
            else -> json(mapOf("data" to db.userJsonV3(user)))
        }
    }
    on("POST", "v3/firebase/create") {
        authorized { me ->
            db.auth.pushTokens[me.id] = json["token"] as String? ?: ""
            json(mapOf("id" to db.auth.nextTokenId++, "user_id" to me.id, "token" to db.auth.pushTokens[me.id]))
        }
    }
    // The code sent becomes the password: the app signs in with it.
    on("POST", "v3/auth/password-reset") {
        val phone = json["phone"] as String? ?: ""
        val user = db.userByPhone(phone) ?: return@on error(404, "Пользователь не найден")
        user.password = db.newCode(user.phone) ?: return@on error(400, "Подождите 2 минуты и попробуйте еще раз")
        codeSent(user.id, phone)
    }
    on("POST", "v3/auth/send-code") {
        val phone = json["phone"] as String? ?: ""
        if (phoneKey(phone).length < 10) return@on error(422, "Неверный номер телефона", "phone")
        if (db.userByPhone(phone) != null) return@on error(422, "Пользователь с таким номером телефона зарегистрирован.", "phone")
        db.newCode(phoneKey(phone)) ?: return@on error(400, "Подождите 2 минуты и попробуйте еще раз")
        codeSent(0, phone)
    }
    on("POST", "v3/auth/register") {
        val phone = json["phone"] as String? ?: ""
        val cityId = (json["city_id"] as Number?)?.toInt() ?: 0
        when {
            db.auth.codes[phoneKey(phone)] != json["smsCode"] -> error(422, "Неверный код", "smsCode")
            db.userByPhone(phone) != null -> error(422, "Пользователь уже зарегистрирован", "phone")
            db.cities.none { it.id == cityId } -> error(422, "Выберите город", "city_id")
            (json["name"] as String?).isNullOrBlank() -> error(422, "Введите имя", "name")
            else -> json(mapOf("data" to db.userJsonV3(db.register(json["name"] as String, phone, json["smsCode"] as String, cityId))))
        }
    }
    // Cities with their region, 20 a page; "get-all" is the page, "name" filters.
    on("GET", "v3/city/index") {
        val name = param("name").orEmpty()
        val number = param("get-all")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val regions = db.regions
        val cities = db.cities.filter { it.name.contains(name, ignoreCase = true) }.sortedBy { it.name }.map { city ->
            val region = regions.firstOrNull { it.id == city.regionId }
            mapOf("id" to city.id, "name" to city.name, "region_id" to city.regionId, "crt_date" to "", "maps" to "",
                "region" to region?.let { mapOf("id" to it.id, "name" to it.name, "country_id" to it.countryId, "crt_date" to "") })
        }
        val body = page(cities, number, 20, "v3/city/index")
        json(body).setHeader("X-Pagination-Page-Count", (body["_meta"] as Map<*, *>)["pageCount"].toString())
    }
    on("GET", "v3/ride/passenger-active") {
        authorized { me ->
            json(mapOf("data" to db.newDesign.rides.lastOrNull { it.creatorId == me.id && it.status == 1 }?.let { db.rideJson(it) }))
        }
    }
    on("POST", "v3/ride/passenger-create") {
        authorized { me ->
            val fields = listOf("location_from", "location_to", "price", "date_start", "time").map { json[it] as String? ?: "" }
            val missing = listOf("location_from", "location_to", "price", "date_start", "time").zip(fields).firstOrNull { it.second.isBlank() }
            when {
                missing != null -> error(422, "Заполните поле", missing.first)
                db.newDesign.rides.any { it.creatorId == me.id && it.status == 1 } -> error(400, "У вас уже есть заказ")
                else -> {
                    val ride = Ride(db.newDesign.nextRideId++, me.id, fields[0], fields[1], fields[2], fields[3], fields[4],
                        json["comment"] as String? ?: "")
                    db.newDesign.rides.add(ride)
                    json(mapOf("data" to db.rideJson(ride)))
                }
            }
        }
    }
    for ((path, status) in listOf("v3/ride/cancel" to 3, "v3/ride/complete" to 2)) on("POST", path) {
        authorized { me ->
            val ride = db.newDesign.rides.firstOrNull { it.id == param("id")?.toIntOrNull() && it.creatorId == me.id }
            when {
                ride == null -> error(404, "Заказ не найден")
                ride.status != 1 -> error(400, "Заказ уже закрыт")
                else -> { ride.status = status; json(mapOf("data" to db.rideJson(ride))) }
            }
        }
    }
    on("GET", "v3/ride/history") {
        authorized { me ->
            val done = db.newDesign.rides.filter { it.creatorId == me.id && it.status == 2 }.reversed()
            json(page(done.map { db.rideJson(it) + ("price" to it.price.toIntOrNull()) }, param("page")?.toIntOrNull() ?: 1, 20, "v3/ride/history"))
        }
    }
    // The open rides drivers offer on a route and day.
    on("GET", "v3/ride/drivers-list") {
        authorized {
            val rides = db.newDesign.rides.filter { ride ->
                ride.status == 1 && db.users.first { it.id == ride.creatorId }.modeDriver &&
                    ride.locationFrom == param("location_from") && ride.locationTo == param("location_to") &&
                    ride.dateStart == param("date")
            }
            json(page(rides.map { db.rideJson(it) }, 1, 20, "v3/ride/drivers-list"))
        }
    }
    // The passenger's city orders: those under way, and the completed ones with driver, car and reviews.
    on("GET", "v3/user/orders-current") {
        authorized { me ->
            val current = db.orders.orders.filter { it.passengerId == me.id && it.status in OrderStatus.active }.reversed()
            json(page(current.map { mapOf("id" to it.id, "location_from" to it.locationFrom, "location_to" to it.locationTo,
                "coordinates_from" to it.coordinatesFrom, "coordinates_to" to it.coordinatesTo, "price" to it.price,
                "created_at" to it.createdAt) }, 1, 100, "v3/user/orders-current"))
        }
    }
    on("GET", "v3/user/orders-history") {
        authorized { me ->
            val done = db.orders.orders.filter { it.passengerId == me.id && it.status == OrderStatus.COMPLETED }.reversed()
            json(page(done.map { order ->
                val driver = db.users.first { it.driverId == order.driverId }
                val state = db.driverState(order.driverId)
                val car = db.orders.carModels.first { it.id == state.carModel }
                val review = db.orders.reviews.firstOrNull { it.orderId == order.id }
                mapOf("id" to order.id, "location_from" to order.locationFrom, "location_to" to order.locationTo,
                    "coordinates_from" to order.coordinatesFrom, "coordinates_to" to order.coordinatesTo,
                    "price" to order.price, "comment" to order.comment, "orderType" to order.orderType,
                    "created_at" to order.createdAt,
                    "driverInfo" to mapOf("fio" to driver.fio, "phone" to driver.phone, "avatar" to driver.avatar,
                        "rating" to db.ratingOf(driver, asDriver = true).first,
                        "car" to mapOf("model" to "${car.make} ${car.model}", "number" to state.carNumber, "color" to state.carColor)),
                    "driverReview" to mapOf("comment_for_passenger" to review?.commentForPassenger.orEmpty(),
                        "rating_for_passenger" to review?.ratingForPassenger),
                    "passengerReview" to mapOf("comment_for_driver" to review?.commentForDriver.orEmpty(),
                        "rating_for_driver" to review?.ratingForDriver))
            }, 1, 100, "v3/user/orders-history"))
        }
    }
    on("POST", "v3/support/create") {
        authorized { me ->
            val text = json["text"] as String? ?: ""
            if (text.isBlank()) return@authorized error(422, "Заполните поле сообщения", "text")
            db.newDesign.supportMessages.add(Triple(me.id, json["type"] as String? ?: "", text))
            json(mapOf("id" to db.newDesign.supportMessages.size))
        }
    }
}
