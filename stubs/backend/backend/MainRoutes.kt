// Stand-in for the app's backend: account mode and city, referrals, support, the services
// catalogue, notices, corporate rides, and the realtime relay of one user's location to another.
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json
import com.google.gson.JsonParser

class Service(val id: Int, val parentId: Int, val name: String, val description: String, val price: String = "", val phone: String = "")
class CorpRide(val id: Int, val passengerId: Int, val from: String, val to: String, var status: Int = 1, var driverId: Int = 0)
class Notice(val id: Int, val title: String, val text: String, val readBy: MutableSet<Int> = mutableSetOf())

class MainTables {
    /** Who invited whom: invitee id to inviter id. */
    val invitedBy = HashMap<Int, Int>()
    val supportMessages = mutableListOf<Map<String, Any?>>()
    /** Drivers who take city and delivery orders in one list. */
    val mixedOrder = HashMap<Int, Boolean>()
    val services = mutableListOf(
        Service(1, 0, "Услуги", "Базовая категория"),
        Service(2, 1, "Эвакуатор", "Перевозка машин по городу"),
        Service(3, 1, "Автомойка", "Мойка на выезде"),
        Service(4, 2, "Эвакуатор по городу", "До 10 км", "5000", "+77010000001"),
        Service(5, 2, "Эвакуатор за город", "До 100 км", "15000", "+77010000002"),
        Service(6, 3, "Мойка кузова", "Снаружи", "3000", "+77010000003")
    )
    val corpRides = mutableListOf<CorpRide>()
    val notices = mutableListOf(Notice(1, "Новости", "Теперь можно заказать доставку из магазинов"))
}

val Db.main get() = part { MainTables() }

/** The referral code of a user, which the install link carries. */
fun referralCode(user: User) = "INQAR${user.id}"

fun Backend.mainRoutes() {
    on("PUT", "v1/user/update") {
        authorized { me ->
            val id = param("id")?.toIntOrNull() ?: me.id
            if (id != me.id) return@authorized error(403, "Нет доступа")
            param("mode_driver")?.let {
                if (it == "1" && me.driverId == 0) return@authorized error(422, "Вы не зарегистрированы как водитель", "mode_driver")
                me.modeDriver = it == "1"
            }
            param("city_id")?.let { cityId ->
                me.cityId = db.cities.firstOrNull { it.id.toString() == cityId }?.id
                    ?: return@authorized error(422, "Город не найден", "city_id")
            }
            param("fio")?.let { me.fio = it }
            param("email")?.let { me.email = it }
            param("phone")?.let { me.phone = it }
            json(mapOf("success" to db.userJson(me), "error" to ""))
        }
    }
    on("GET", "v2/referral/get-ref-link") {
        authorized { me ->
            if (!me.modeDriver) return@authorized error(403, "Необходимо находиться в режиме водителя")
            json(mapOf("data" to listOf("https://${Backend.HOST}/ref/${referralCode(me)}"), "error" to ""))
        }
    }
    on("GET", "v2/referral/get-referer-count") {
        authorized { me ->
            if (!me.modeDriver) return@authorized error(403, "Необходимо находиться в режиме водителя")
            json(mapOf("data" to listOf(mapOf("count" to db.main.invitedBy.values.count { it == me.id })), "error" to ""))
        }
    }
    on("POST", "v2/referral/set-referer-code") {
        authorized { me ->
            // The install referrer holds the link's query; the code may stand alone or as code=...
            val code = param("code").orEmpty().substringAfter("code=").substringBefore('&')
            val inviter = db.users.firstOrNull { referralCode(it) == code }
            when {
                code.isEmpty() -> error(422, "Код не указан", "code")
                inviter == null || inviter.id == me.id -> error(422, "Неверный код", "code")
                me.id in db.main.invitedBy -> error(422, "Код уже указан", "code")
                else -> { db.main.invitedBy[me.id] = inviter.id; json(mapOf("data" to listOf(code), "error" to "")) }
            }
        }
    }
    on("POST", "v1/support/create") {
        authorized { me ->
            val text = param("text")
            if (text.isNullOrBlank()) return@authorized error(422, "Текст не указан", "text")
            val message = mapOf("id" to db.main.supportMessages.size + 1, "user_id" to me.id.toString(),
                "text" to text, "type" to param("type").orEmpty(), "status" to 0)
            db.main.supportMessages.add(message)
            json(message)
        }
    }
    on("GET", "v2/user/mixed-order") {
        authorized { me ->
            if (!me.modeDriver) return@authorized error(403, "Необходимо находиться в режиме водителя")
            val on = !(db.main.mixedOrder[me.id] ?: true)
            db.main.mixedOrder[me.id] = on
            json(mapOf("data" to listOf(mapOf("mixed_order" to on)), "error" to ""))
        }
    }
    on("GET", "v1/service/index") {
        authorized {
            val parent = param("parent_id")?.toIntOrNull()
            json(db.main.services.filter { it.parentId == parent }.map {
                mapOf("id" to it.id, "parent_id" to it.parentId, "name" to it.name, "name_kz" to it.name,
                    "name_en" to it.name, "description" to it.description, "description_kz" to it.description,
                    "description_en" to it.description, "icon" to "", "iconUrl" to "", "price" to it.price,
                    "phone" to it.phone, "status" to 1)
            })
        }
    }
    on("GET", "v1/notice/one") {
        authorized { me ->
            db.main.notices.firstOrNull { me.id !in it.readBy }
                ?.let { json(mapOf("id" to it.id, "title" to it.title, "text" to it.text, "status" to 1, "imageUrl" to "")) }
                ?: error(404, "Новостей нет")
        }
    }
    on("GET", "v1/notice/read") {
        authorized { me ->
            val notice = db.main.notices.firstOrNull { it.id.toString() == param("id") }
                ?: return@authorized error(404, "Новость не найдена")
            notice.readBy.add(me.id)
            json(mapOf("user_id" to me.id))
        }
    }
    on("POST", "v1/corp-ride/create") {
        authorized { me ->
            val from = param("location_from")
            val to = param("location_to")
            if (from.isNullOrBlank() || to.isNullOrBlank()) return@authorized error(422, "Заполните все поля", "location_from")
            val ride = CorpRide(db.main.corpRides.size + 1, me.id, from, to)
            db.main.corpRides.add(ride)
            json(corpRideJson(ride))
        }
    }
    on("GET", "v1/corp-ride/index") {
        authorized { me ->
            json(db.main.corpRides.filter { it.passengerId == me.id && it.id.toString() == param("id") }.map(::corpRideJson))
        }
    }
    on("POST", "v1/corp-ride/complete") {
        authorized { me ->
            val ride = db.main.corpRides.firstOrNull { it.passengerId == me.id && it.id.toString() == param("corp_ride_id") }
                ?: return@authorized error(404, "Поездка не найдена")
            ride.status = 3
            json(corpRideJson(ride))
        }
    }
}

private fun corpRideJson(ride: CorpRide) = mapOf("id" to ride.id, "passenger_id" to ride.passengerId, "driver_id" to ride.driverId,
    "location_from" to ride.from, "location_to" to ride.to, "status" to ride.status, "created_at" to "", "updated_at" to "")

/** A frame a user's socket sent: a location message goes on to its receiver's socket. */
fun Backend.socketMessage(from: Int, text: String) {
    val frame = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
    if (frame.get("event")?.asString == "send_location_event") {
        val receiver = frame.get("reciever_id")?.asInt ?: return
        sockets[receiver]?.send(frame.get("message").toString())
    }
}
