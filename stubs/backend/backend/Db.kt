// Stand-in for the app's backend: its in-memory data, loaded afresh for each Backend from the seed
// file beside it (stubs/backend/seed.json).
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
    var status: Int = 10,
    /** On the food-delivery shift (v2/user/food-delivery). */
    var availableFood: Boolean = false,
    /** Registered as a food-delivery courier. */
    var courierStatus: Boolean = false
)

class Region(val id: Int, val name: String, val countryId: Int)

class City(val id: Int, val name: String, val regionId: Int)

class Db {
    val parts = HashMap<Class<*>, Any>()
    val regions: MutableList<Region>
    val cities: MutableList<City>
    val users: MutableList<User>

    init {
        val seed = Backend.gson.fromJson(
            Db::class.java.getResourceAsStream("/seed.json")!!.reader(), Seed::class.java)
        regions = seed.regions.toMutableList()
        cities = seed.cities.toMutableList()
        users = seed.users.toMutableList()
    }

    private class Seed(val regions: List<Region>, val cities: List<City>, val users: List<User>)

    fun nextUserId() = (users.maxOfOrNull { it.id } ?: 0) + 1
}

/**
 * Each area of the stand-in keeps its own tables in a part of Db, made on first use:
 * `val Db.orders get() = part { OrderTables() }`.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Db.part(type: Class<T>, create: () -> T): T = parts.getOrPut(type, create) as T

inline fun <reified T : Any> Db.part(noinline create: () -> T): T = part(T::class.java, create)
