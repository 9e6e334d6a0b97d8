// Stand-in for the app's backend: sign-in and account routes.
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json

/** The user as the v1 sign-in and user views send it. */
fun Db.userJson(user: User): Map<String, Any?> {
    val city = cities.first { it.id == user.cityId }
    return mapOf(
        "id" to user.id, "fio" to user.fio, "extraName" to user.fio, "phone" to user.phone, "email" to user.email,
        "city_id" to user.cityId, "city" to mapOf("id" to city.id, "name" to city.name),
        "driver_id" to user.driverId, "mode_driver" to user.modeDriver, "avatar" to user.avatar,
        "avatarUrl" to user.avatar, "token" to user.token, "status" to user.status, "balance" to user.balance,
        "userRating" to 5, "available" to false, "available_food" to false, "locationId" to user.id,
        "corp" to false, "courierStatus" to false, "created_at" to 0, "updated_at" to 0
    )
}

fun Backend.authRoutes() {
    on("POST", "v1/auth/login") {
        val found = db.users.firstOrNull { it.phone == param("phone") }
        when {
            found == null -> error(404, "Пользователь не найден")
            found.password != param("password") -> error(422, "Неверный пароль")
            else -> json(mapOf("success" to db.userJson(found), "error" to ""))
        }
    }
    on("GET", "v1/user/view") {
        authorized { me ->
            val id = param("id")?.toIntOrNull() ?: me.id
            db.users.firstOrNull { it.id == id }?.let { json(db.userJson(it)) } ?: error(404, "Пользователь не найден")
        }
    }
}
