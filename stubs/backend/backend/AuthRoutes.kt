// Stand-in for the app's backend: sign-in and account routes (v1/v2), the SMS and e-mail codes
// that registration and password restore send, push tokens, the app version, and the regions and
// cities the city pick lists.
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json
import okhttp3.mockwebserver.MockResponse

/** The user as the v1 sign-in and user views send it. */
fun Db.userJson(user: User): Map<String, Any?> {
    val city = cities.first { it.id == user.cityId }
    return mapOf(
        "id" to user.id, "fio" to user.fio, "extraName" to user.fio, "phone" to user.phone, "email" to user.email,
        "city_id" to user.cityId, "city" to mapOf("id" to city.id, "name" to city.name, "region_id" to city.regionId),
        "driver_id" to user.driverId, "mode_driver" to user.modeDriver, "avatar" to user.avatar,
        "avatarUrl" to user.avatar, "token" to user.token, "status" to user.status, "balance" to user.balance,
        "userRating" to ratingOf(user, asDriver = false).first, "available" to false, "available_food" to user.availableFood,
        "locationId" to user.id,
        "corp" to false, "courierStatus" to user.courierStatus, "created_at" to 0, "updated_at" to 0
    )
}

class AuthTables {
    /**
     * The last code sent to each phone (by its last ten digits) or e-mail, where a test reads
     * what the stand-in cannot send as an SMS or a letter.
     */
    val codes = HashMap<String, String>()
    /** When each code was sent (ms): a phone gets a new one after two minutes. */
    val sentAt = HashMap<String, Long>()
    /** The push tokens saved, by user id. */
    val pushTokens = HashMap<Int, String>()
    var nextTokenId = 1
}

val Db.auth get() = part { AuthTables() }

/** A phone as the app sends it ("87011111111", "77011111111") reduced to its ten-digit number. */
fun phoneKey(phone: String?): String = phone.orEmpty().filter { it.isDigit() }.takeLast(10)

fun Db.userByPhone(phone: String?): User? = phoneKey(phone).let { key -> users.firstOrNull { it.phone == key } }

/** A new six-digit code for [key], or null when the last one is under two minutes old. */
fun Db.newCode(key: String): String? {
    val now = System.currentTimeMillis()
    if (now - (auth.sentAt[key] ?: 0L) < 120_000) return null
    return (100000 + java.util.Random().nextInt(900000)).toString().also {
        auth.codes[key] = it
        auth.sentAt[key] = now
    }
}

/** A new passenger with a fresh token. */
fun Db.register(name: String, phone: String, password: String, cityId: Int): User =
    User(nextUserId(), name, phoneKey(phone), password, "token-" + java.util.UUID.randomUUID(), modeDriver = false,
        cityId = cityId).also { users.add(it) }

private fun Db.cityJson(city: City) = mapOf("id" to city.id, "region_id" to city.regionId, "name" to city.name, "crt_date" to "")

private fun sent(phone: String) = json(mapOf("data" to listOf(mapOf("text" to "Код отправлен на номер $phone"))))

fun Backend.authRoutes() {
    on("POST", "v1/auth/login") {
        val found = db.userByPhone(param("phone"))
        when {
            found == null -> error(404, "Пользователь не найден")
            found.password != param("password") -> error(422, "Неверный пароль", "password")
            found.status == 9 -> error(403, "Аккаунт заблокирован")
            else -> json(mapOf("success" to db.userJson(found)))
        }
    }
    on("POST", "v2/auth/step1") {
        val phone = param("phone").orEmpty()
        if (db.userByPhone(phone) != null) return@on error(422, "Пользователь с таким номером телефона зарегистрирован.", "phone")
        db.newCode(phoneKey(phone)) ?: return@on error(400, "Подождите 2 минуты и попробуйте еще раз")
        sent(phone)
    }
    on("POST", "v2/auth/step2") {
        val phone = param("phone").orEmpty()
        when {
            db.auth.codes[phoneKey(phone)] != param("code") -> error(422, "Смс-код не верный!", "code")
            db.userByPhone(phone) != null -> error(400, "Пользователь уже зарегистрирован")
            else -> {
                val user = db.register(param("name").orEmpty(), phone, param("code")!!, param("city_id")?.toIntOrNull() ?: 0)
                json(mapOf("data" to listOf(db.userJson(user) + ("username" to user.fio))))
            }
        }
    }
    // The code sent becomes the password: the app signs in with it.
    on("POST", "v2/auth/password-reset") {
        val phone = param("phone").orEmpty()
        val user = db.userByPhone(phone) ?: return@on error(422, "Пользователь не найден", "phone")
        user.password = db.newCode(user.phone) ?: return@on error(400, "Подождите 2 минуты и попробуйте еще раз")
        sent(phone)
    }
    // An empty answer means the letter went out; a body tells that no account has the address.
    on("POST", "v1/auth/send-code") {
        val email = param("email").orEmpty()
        if (email.isEmpty() || db.users.none { it.email == email }) return@on json(mapOf("message" to "Почта не найдена"))
        db.auth.codes[email] = (1000 + java.util.Random().nextInt(9000)).toString()
        MockResponse().setResponseCode(204)
    }
    on("POST", "v1/auth/change-password") {
        val email = param("email").orEmpty()
        val user = db.users.firstOrNull { it.email == email }
        val password = param("password").orEmpty()
        if (user == null || password.isEmpty() || db.auth.codes[email] != param("code")) return@on json(false)
        user.password = password
        db.auth.codes.remove(email)
        json(true)
    }
    on("POST", "v1/firebase/create") {
        authorized { me ->
            val userId = param("user_id")?.toIntOrNull()
            if (userId != me.id) return@authorized error(403, "Чужой пользователь")
            db.auth.pushTokens[me.id] = param("token").orEmpty()
            json(mapOf("id" to db.auth.nextTokenId++, "user_id" to me.id, "token" to param("token").orEmpty()))
        }
    }
    on("GET", "v1/app/version") { json(mapOf("app-version" to 33)) }
    on("GET", "v1/region") {
        val country = param("country_id")?.toIntOrNull()
        json(db.regions.filter { it.countryId == country }.sortedBy { it.name }.map { mapOf("id" to it.id, "name" to it.name) })
    }
    on("GET", "v1/city/index") {
        val region = param("region_id")?.toIntOrNull()
        json(db.cities.filter { it.regionId == region }.sortedBy { it.name }.map { db.cityJson(it) })
    }
    on("GET", "v1/city/search") {
        val region = param("region_id")?.toIntOrNull()
        val text = param("s").orEmpty()
        json(db.cities.filter { it.regionId == region && it.name.contains(text, ignoreCase = true) }
            .sortedBy { it.name }.map { db.cityJson(it) })
    }
}
