// Stand-in for the 2GIS catalogue (https://catalog.api.2gis.com/3.0/items/geocode), which the map
// screens ask for addresses: by text (q=, the address search) and by a point (lat=&lon=, the
// address under the map's centre). It answers from a few seeded addresses of Karaganda, as the
// catalogue does: HTTP 200 with meta.code 200 and the items found, or meta.code 404 and no result.
package backend

import backend.Backend.Companion.json
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class GisAddress(val name: String, val lon: Double, val lat: Double)

class GisTables {
    val addresses = mutableListOf(
        GisAddress("проспект Бухар-Жырау, 49", 73.1008, 49.8049),
        GisAddress("улица Ерубаева, 35", 73.1033, 49.8073),
        GisAddress("проспект Нуркена Абдирова, 30", 73.1140, 49.8003),
        GisAddress("улица Гоголя, 51", 73.0989, 49.8095),
        GisAddress("улица Алиханова, 13", 73.0870, 49.8120),
        GisAddress("бульвар Мира, 22", 73.0936, 49.8046),
        GisAddress("улица Мустафина, 15", 73.1020, 49.8150),
        GisAddress("микрорайон Степной-2, 5", 73.1470, 49.7860)
    )
}

val Db.gis get() = part { GisTables() }

/** Metres between two points on the Earth. */
private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val rad = Math.PI / 180
    val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lon2 - lon1) * rad / 2).pow(2)
    return 6_371_000 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

private fun meta(code: Int) = mapOf("api_version" to "3.0", "code" to code, "issue_date" to "20240101")

/** The catalogue names its charset, which the app's Volley requests read the text in. */
private fun answer(body: Any) = json(body).setHeader("Content-Type", "application/json; charset=utf-8")

fun Backend.gisRoutes() {
    on("GET", "3.0/items/geocode") {
        val q = param("q")
        val lat = param("lat")?.toDoubleOrNull()
        val lon = param("lon")?.toDoubleOrNull()
        val found: List<Pair<GisAddress, Int?>> = when {
            param("key").isNullOrEmpty() -> return@on answer(mapOf("meta" to meta(403) + ("error" to mapOf("message" to "key is required"))))
            !q.isNullOrBlank() -> db.gis.addresses.filter { it.name.contains(q.trim(), ignoreCase = true) }.map { it to null }
            lat != null && lon != null -> {
                val radius = param("radius")?.toIntOrNull() ?: 250
                db.gis.addresses.map { it to distance(lat, lon, it.lat, it.lon).toInt() }
                    .filter { it.second <= radius }.sortedBy { it.second }
            }
            else -> return@on answer(mapOf("meta" to meta(400) + ("error" to mapOf("message" to "q or lat and lon are required"))))
        }
        val page = found.take(param("page_size")?.toIntOrNull() ?: 10)
        if (page.isEmpty()) answer(mapOf("meta" to meta(404)))
        else answer(mapOf("meta" to meta(200), "result" to mapOf("total" to found.size, "items" to page.map { (address, metres) ->
            mapOf(
                "address_name" to address.name, "full_name" to "Караганда, ${address.name}", "name" to address.name,
                "type" to "building", "subtype" to "", "purpose_name" to "Жилой дом",
                "point" to mapOf("lat" to address.lat, "lon" to address.lon), "context" to metres?.let { mapOf("distance" to it) }
            )
        })))
    }
}
