// Stand-in for the app's backend: food delivery for drivers (v2/delivery/supply/*, the delivery
// shift). Shops, products, clients and supplies come from the seed file stubs/backend/delivery.json;
// a supply moves 3 (waiting for a driver) -> 11 (taken) -> 4 (on the way) -> 5 (delivered), or to 8
// (cancelled), and the drivers' sockets hear of each change.
package backend

import backend.Backend.Companion.json
import java.text.SimpleDateFormat
import java.util.Date

class DeliveryShop(val id: Int, val name: String, val address: String, val phone: String, val icon: String)
class DeliveryProduct(val id: Int, val shopId: Int, val name: String, val price: Int)
class DeliveryClient(val id: Int, val fio: String, val phone: String)
class SupplyItem(val productId: Int, val quantity: Int)

class Supply(
    val id: Int, val shopId: Int, val clientId: Int, val address: String, val comment: String,
    val items: List<SupplyItem>, val deliveryPrice: Int, val payType: Int, val clientSum: Int,
    val bankName: String, val readyTime: String, val createdAt: String,
    var status: Int, var driverId: Int
) {
    var updatedAt: String? = null
    var cancelReason: String? = null
    var deletedFromHistory = false
}

class DeliveryTables(
    val shops: List<DeliveryShop>, val products: List<DeliveryProduct>, val clients: List<DeliveryClient>,
    val supplies: MutableList<Supply>
)

val Db.delivery
    get() = part {
        Backend.gson.fromJson(Db::class.java.getResourceAsStream("/delivery.json")!!.reader(), DeliveryTables::class.java)
    }

const val SUPPLY_WAITING = 3
const val SUPPLY_TAKEN = 11
const val SUPPLY_ON_THE_WAY = 4
const val SUPPLY_DELIVERED = 5
const val SUPPLY_CANCELED = 8

/** A supply as the delivery screens read it (the fields of every supply model the app has). */
fun Db.supplyJson(s: Supply): Map<String, Any?> {
    val shop = delivery.shops.first { it.id == s.shopId }
    val client = delivery.clients.first { it.id == s.clientId }
    val products = s.items.map { item ->
        val p = delivery.products.first { it.id == item.productId }
        mapOf("quantity" to item.quantity, "price" to p.price * item.quantity, "product" to mapOf(
            "id" to p.id, "shop_id" to p.shopId, "name" to p.name, "price" to p.price, "category_id" to 1,
            "code" to "P${p.id}", "description" to "", "discount" to 0, "image" to "", "status" to 1))
    }
    val price = products.sumOf { it["price"] as Int }
    return mapOf(
        "id" to s.id, "status" to s.status, "driver_id" to s.driverId.takeIf { it != 0 }, "shop_id" to s.shopId,
        "user_id" to s.clientId, "address" to s.address, "comment" to s.comment, "price" to price,
        "delivery_price" to s.deliveryPrice, "total_price" to price + s.deliveryPrice, "pay_type" to s.payType,
        "client_sum" to s.clientSum, "productBankName" to s.bankName, "ready_time" to s.readyTime,
        "created_at" to s.createdAt, "updated_at" to (s.updatedAt ?: s.createdAt), "orderType" to "supply", "author" to 1,
        "manager_id" to null, "shop_manager_id" to null, "transaction_id" to null, "transaction_status" to null,
        "transactionStatus" to null, "payment_link" to null, "zone_id" to 1, "is_test" to false,
        "shop" to mapOf("name" to shop.name, "address" to shop.address, "phone" to shop.phone, "icon" to shop.icon),
        "user" to mapOf("fio" to client.fio, "phone" to client.phone),
        "supplyProducts" to products
    )
}

/** Tells every driver's socket of a change to [s]. */
fun Backend.tellDrivers(event: String, s: Supply, data: Any = mapOf("id" to s.id, "driver_id" to s.driverId)) =
    db.users.filter { it.modeDriver }.forEach { push(it.id, event, data) }

/** The shop's side: a new supply waits for a driver. */
fun Backend.publishSupply(s: Supply) = synchronized(db) {
    db.delivery.supplies.add(s)
    tellDrivers("event_new_supply_for_driver", s, db.supplyJson(s))
}

/** The shop's side: a supply is called off. */
fun Backend.cancelSupply(id: Int) = synchronized(db) {
    val s = db.delivery.supplies.first { it.id == id }
    s.status = SUPPLY_CANCELED
    tellDrivers("event_supply_canceled", s)
}

/** The courier registration is approved: the user may take deliveries, and hears of it. */
fun Backend.activateCourier(userId: Int) = synchronized(db) {
    db.users.first { it.id == userId }.courierStatus = true
    push(userId, "event_courier_success_activation", null)
}

fun Backend.deliveryRoutes() {
    /** The delivery API's refusals: {"data": null, "error": [{"text": ...}]}. */
    fun refuse(code: Int, text: String) = json(mapOf("data" to null, "error" to listOf(mapOf("text" to text))), code)

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /** Runs [block] with the signed-in driver's supply named by the id parameter. */
    fun Call.mySupply(me: User, vararg statuses: Int, block: (Supply) -> okhttp3.mockwebserver.MockResponse) =
        db.delivery.supplies.firstOrNull {
            it.id == param("id")?.toIntOrNull() && it.driverId == me.driverId && it.status in statuses
        }?.let(block) ?: refuse(404, "Заказ не найден")

    /** Moves [s] to [status] and tells its driver. */
    fun move(s: Supply, status: Int) {
        s.status = status
        s.updatedAt = now()
        tellDrivers("event_supply_updated", s)
    }

    on("GET", "v2/user/food-delivery") {
        authorized { me ->
            when {
                !me.modeDriver -> refuse(403, "Необходима авторизация")
                !me.availableFood && me.balance <= 0 -> refuse(422, "Недостаточно средств на балансе")
                else -> {
                    me.availableFood = !me.availableFood
                    json(mapOf("data" to listOf(mapOf("available_food" to me.availableFood)), "error" to emptyList<Any>()))
                }
            }
        }
    }
    on("GET", "v2/delivery/supply/driver-wait") {
        authorized {
            json(mapOf("data" to db.delivery.supplies.filter { it.status == SUPPLY_WAITING && it.driverId == 0 }
                .map { db.supplyJson(it) }, "error" to null))
        }
    }
    on("GET", "v2/delivery/supply/driver-active") {
        authorized { me ->
            json(mapOf("data" to db.delivery.supplies
                .filter { it.driverId == me.driverId && it.status in listOf(SUPPLY_WAITING, SUPPLY_TAKEN, SUPPLY_ON_THE_WAY) }
                .map { db.supplyJson(it) }, "error" to null))
        }
    }
    on("GET", "v2/delivery/supply/take") {
        authorized { me ->
            val s = db.delivery.supplies.firstOrNull { it.id == param("id")?.toIntOrNull() }
            when {
                s == null || s.status != SUPPLY_WAITING -> refuse(404, "Заказ не найден")
                s.driverId != 0 && s.driverId != me.driverId -> refuse(422, "Заказ уже взят другим водителем")
                me.balance <= 0 -> refuse(422, "Недостаточно средств на балансе")
                !me.availableFood -> refuse(422, "Смена закончена")
                else -> {
                    s.driverId = me.driverId
                    s.status = SUPPLY_TAKEN
                    s.updatedAt = now()
                    tellDrivers("event_supply_driver_taken", s)
                    json(mapOf("data" to mapOf("id" to s.id), "error" to null))
                }
            }
        }
    }
    on("GET", "v2/delivery/supply/in-way") {
        authorized { me -> mySupply(me, SUPPLY_TAKEN) { move(it, SUPPLY_ON_THE_WAY); json(mapOf("data" to db.supplyJson(it), "error" to null)) } }
    }
    on("GET", "v2/delivery/supply/complete") {
        authorized { me -> mySupply(me, SUPPLY_ON_THE_WAY) { move(it, SUPPLY_DELIVERED); json(mapOf("data" to db.supplyJson(it), "error" to null)) } }
    }
    on("POST", "v2/delivery/supply/driver-cancel") {
        authorized { me ->
            val reason = param("reason").orEmpty()
            if (reason.isBlank()) refuse(422, "Укажите причину отмены")
            else mySupply(me, SUPPLY_WAITING, SUPPLY_TAKEN, SUPPLY_ON_THE_WAY) {
                it.cancelReason = reason
                it.status = SUPPLY_CANCELED
                it.updatedAt = now()
                json(mapOf("data" to db.supplyJson(it), "error" to null))
            }
        }
    }
    fun history(me: User) = db.delivery.supplies.filter {
        it.driverId == me.driverId && it.status in listOf(SUPPLY_DELIVERED, SUPPLY_CANCELED) && !it.deletedFromHistory
    }.sortedByDescending { it.createdAt }
    on("GET", "v2/delivery/supply/driver-history") {
        authorized { me -> json(mapOf("data" to history(me).map { db.supplyJson(it) }, "error" to null)) }
    }
    on("GET", "v2/delivery/supply/driver-history-by-days") {
        authorized { me ->
            json(mapOf("data" to history(me).groupBy { it.createdAt.take(10) }.map { (date, day) ->
                mapOf("date" to date, "delivery_sum" to day.filter { it.status == SUPPLY_DELIVERED }.sumOf { it.deliveryPrice },
                    "supplies" to day.map { db.supplyJson(it) })
            }, "error" to null))
        }
    }
    on("POST", "v2/delivery/supply/delete-driver-history-by-id") {
        authorized { me ->
            history(me).firstOrNull { it.id == param("id")?.toIntOrNull() }
                ?.let { it.deletedFromHistory = true; json(mapOf("data" to true, "error" to null)) }
                ?: refuse(404, "Заказ не найден")
        }
    }
}
