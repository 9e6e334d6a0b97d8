// Stand-in for the app's backend: its in-memory data, seeded afresh for each Backend.
package backend

class User(
    val id: Int,
    var fio: String,
    var phone: String,
    var password: String,
    var token: String,
    var modeDriver: Boolean,
    var driverId: Int = 0,
    var cityId: Int = 1,
    var email: String = "",
    var avatar: String = "",
    var balance: Int = 0,
    /** 10 active, 0 deleted, 9 blocked: the status codes the app's User-Status header names. */
    var status: Int = 10
)

class City(val id: Int, val name: String, val regionId: Int)

class Db {
    val parts = HashMap<Class<*>, Any>()

    val cities = mutableListOf(City(1, "Караганда", 1), City(2, "Темиртау", 1), City(3, "Астана", 2))

    val users = mutableListOf(
        User(1, "Айгерим Пассажир", "7011111111", "111111", "token-passenger", modeDriver = false),
        User(2, "Ерлан Водитель", "7022222222", "222222", "token-driver", modeDriver = true, driverId = 2, balance = 1500)
    )

    fun nextUserId() = (users.maxOfOrNull { it.id } ?: 0) + 1
}

/**
 * Each area of the stand-in keeps its own tables in a part of Db, made on first use:
 * `val Db.orders get() = part { OrderTables() }`.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Db.part(type: Class<T>, create: () -> T): T = parts.getOrPut(type, create) as T

inline fun <reified T : Any> Db.part(noinline create: () -> T): T = part(T::class.java, create)
