// Stand-in for the app's backend: what the passenger's ride screens call beyond the order routes —
// the drivers' offers as the Volley call asks for them, the device info, the order options — and
// Google's map web services (maps.googleapis.com points here): the geocoder and the
// place search answer from a few seed addresses.
package backend

import backend.Backend.Companion.json
import kotlin.math.abs

class Address(val placeId: String, val name: String, val lat: Double, val lng: Double)

class RideTables {
    val options = listOf(1 to "Детское кресло", 2 to "Багаж", 3 to "Перевозка животных", 4 to "Кондиционер")
    /** app_version and android_version of each user's last report, by user id. */
    val deviceInfo = HashMap<Int, Pair<String, String>>()
    val addresses = listOf(
        Address("place-1", "проспект Бухар-Жырау 47, Караганда, Казахстан", 49.8047, 73.0875),
        Address("place-2", "улица Ерубаева 35, Караганда, Казахстан", 49.8033, 73.0930),
        Address("place-3", "проспект Нуркена Абдирова 12, Караганда, Казахстан", 49.7900, 73.1050),
        Address("place-4", "улица Гоголя 51, Караганда, Казахстан", 49.8100, 73.0860)
    )
}

val Db.ride get() = part { RideTables() }

/** JSON that names its charset, as these services send it: Volley reads Latin-1 otherwise. */
private fun utf8(body: Any?) = json(body).setHeader("Content-Type", "application/json; charset=UTF-8")

fun Backend.rideRoutes() {
    // The offers dialog asks with a POST and the order id in the query.
    on("POST", "v1/order/multi-prices") {
        authorized { me ->
            val order = db.orders.orders.firstOrNull { it.id == param("order_id")?.toIntOrNull() && it.passengerId == me.id }
            if (order == null) Backend.error(404, "Заказ не найден")
            else utf8(db.orders.offers.filter { it.orderId == order.id }.map { offer ->
                val driver = db.users.first { it.driverId == offer.driverId }
                val state = db.driverState(offer.driverId)
                val car = db.orders.carModels.first { it.id == state.carModel }
                mapOf("id" to offer.id, "order_id" to order.id, "driver_id" to offer.driverId, "price" to offer.price,
                    "discount_price" to 0, "created_at" to offer.createdAt, "updated_at" to offer.createdAt,
                    "driverInfo" to mapOf("avatar" to driver.avatar, "fio" to driver.fio, "rating" to db.ratingOf(driver, asDriver = true).first,
                        "car" to mapOf("color" to state.carColor, "model" to "${car.make} ${car.model}", "number" to state.carNumber)))
            })
        }
    }

    on("POST", "v1/app/set-device-info") {
        authorized { me ->
            val version = param("app_version")
            if (version.isNullOrBlank()) Backend.error(422, "Укажите версию", "app_version")
            else { db.ride.deviceInfo[me.id] = version to param("android_version").orEmpty(); json(mapOf("success" to true)) }
        }
    }

    on("GET", "v1/option") {
        authorized { json(db.ride.options.map { (id, name) -> mapOf("id" to id, "name" to name, "iconUrl" to "") }) }
    }

    // Google Geocoding: the seed address nearest to latlng.
    on("GET", "maps/api/geocode/json") {
        val point = param("latlng")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        when {
            param("key").isNullOrBlank() -> json(mapOf("status" to "REQUEST_DENIED", "results" to emptyList<Any>()))
            point == null || point.size != 2 -> json(mapOf("status" to "INVALID_REQUEST", "results" to emptyList<Any>()))
            else -> db.ride.addresses.minByOrNull { abs(it.lat - point[0]) + abs(it.lng - point[1]) }!!.let {
                utf8(mapOf("status" to "OK", "results" to listOf(mapOf("place_id" to it.placeId, "formatted_address" to it.name,
                    "geometry" to mapOf("location" to mapOf("lat" to it.lat, "lng" to it.lng))))))
            }
        }
    }
    // Google Places autocomplete: the seed addresses holding the typed text.
    on("GET", "maps/api/place/autocomplete/json") {
        val input = param("input").orEmpty().trim()
        if (param("key").isNullOrBlank()) json(mapOf("status" to "REQUEST_DENIED", "predictions" to emptyList<Any>()))
        else {
            val found = db.ride.addresses.filter { input.isNotEmpty() && it.name.contains(input, ignoreCase = true) }
            utf8(mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK",
                "predictions" to found.map { mapOf("place_id" to it.placeId, "description" to it.name) }))
        }
    }
}
