// Stand-in for the app's backend: the user's and the driver's profile (ratings and review counts
// from the order reviews), the avatar, the driver's age, documents and car, and the car catalogue
// (the order routes' car models, extended from stubs/backend/profiles.json). Uploaded pictures are
// kept and served back under files/, so a reload shows them.
package backend

import backend.Backend.Companion.error
import backend.Backend.Companion.json
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class DriverProfile(val driverId: Int, var age: String, var babyChair: Boolean) {
    var criminalRecord = 0
}

class DriverDocument(val id: Int, val driverId: Int, val documentId: Int, var fileUrl: String)

class ProfileTables(val carModels: List<CarModel>, val drivers: MutableList<DriverProfile>) {
    val documents = mutableListOf<DriverDocument>()
    val files = HashMap<String, ByteArray>()
}

private class ProfileSeed(val carModels: List<CarModel>, val drivers: List<DriverProfile>)

val Db.profiles
    get() = part {
        Backend.gson.fromJson(Db::class.java.getResourceAsStream("/profiles.json")!!.reader(), ProfileSeed::class.java)
            .let { ProfileTables(it.carModels, it.drivers.toMutableList()) }
    }

/** Page size of the v1/car-model list. */
const val CAR_MODELS_PAGE = 20

fun Db.driverProfile(driverId: Int) = profiles.drivers.firstOrNull { it.driverId == driverId }
    ?: DriverProfile(driverId, "", false).also { profiles.drivers.add(it) }

/** The driver's car (the order routes' driver state) as v1/driver/view and the car update send it. */
fun Db.carJson(driverId: Int): Map<String, Any?> {
    val state = driverState(driverId)
    val model = orders.carModels.firstOrNull { it.id == state.carModel }
    return mapOf("id" to driverId, "number" to state.carNumber, "color" to state.carColor, "body_type" to "sedan",
        "baby_chair" to driverProfile(driverId).babyChair, "model" to state.carModel,
        "autoModel" to (model?.let { "${it.make} ${it.model}" } ?: ""))
}

/**
 * What the reviews of finished orders say about a passenger ([asDriver] false) or a driver: the
 * rating ("Новичок" before the first one), the number of ratings and of comments.
 */
fun Db.ratingOf(user: User, asDriver: Boolean): Triple<Any, Int, Int> {
    val about = orders.reviews.filter { r ->
        orders.orders.firstOrNull { it.id == r.orderId }?.let { if (asDriver) it.driverId == user.driverId else it.passengerId == user.id } == true
    }
    val ratings = about.mapNotNull { if (asDriver) it.ratingForDriver else it.ratingForPassenger }
    val comments = about.count { (if (asDriver) it.commentForDriver else it.commentForPassenger).isNotEmpty() }
    return Triple(if (ratings.isEmpty()) "Новичок" else "%.1f".format(java.util.Locale.US, ratings.average()), ratings.size, comments)
}

/** The parts of a multipart body: name to (file name, bytes). */
fun Call.parts(): Map<String, Pair<String?, ByteArray>> {
    val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")
    if (boundary.isNullOrEmpty()) return emptyMap()
    val result = HashMap<String, Pair<String?, ByteArray>>()
    MultipartReader(request.body.clone(), boundary).use { reader ->
        while (true) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
            val file = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            result[name] = file to part.body.readByteArray()
        }
    }
    return result
}

fun Backend.profileRoutes() {
    db.orders.carModels.addAll(db.profiles.carModels)

    /** Keeps the uploaded "file" part and answers with its URL, or null when there is none. */
    fun Call.storeFile(): String? {
        val (_, bytes) = parts()["file"] ?: return null
        if (bytes.isEmpty()) return null
        val name = "${db.profiles.files.size + 1}.jpg"
        db.profiles.files[name] = bytes
        return "https://${Backend.HOST}/files/$name"
    }

    fun Call.document(d: DriverDocument) = json(mapOf("id" to d.id, "driver_id" to d.driverId.toString(),
        "document_id" to d.documentId.toString(), "document_path" to d.fileUrl.substringAfterLast('/'),
        "fileUrl" to d.fileUrl, "documentType" to d.documentId.toString()))

    on("GET", "files/*") {
        db.profiles.files[request.requestUrl!!.encodedPath.substringAfterLast('/')]
            ?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) }
            ?: error(404, "Файл не найден")
    }
    on("GET", "v1/user/view") {
        authorized { me ->
            val user = db.users.firstOrNull { it.id == (param("id")?.toIntOrNull() ?: me.id) }
                ?: return@authorized error(404, "Пользователь не найден")
            val (_, reviews, comments) = db.ratingOf(user, asDriver = false)
            json(db.userJson(user) + mapOf("quantityReview" to reviews, "quantityComments" to comments))
        }
    }
    // The avatar, as a multipart POST (the other fields go by PUT, in the main routes).
    on("POST", "v1/user/update") {
        authorized { me ->
            val url = storeFile() ?: return@authorized error(422, "Загрузите файл", "file")
            me.avatar = url
            json(db.userJson(me))
        }
    }
    on("GET", "v1/driver/view") {
        authorized { me ->
            val driverId = param("id")?.toIntOrNull() ?: me.driverId
            val user = db.users.firstOrNull { it.driverId == driverId && driverId != 0 }
                ?: return@authorized error(404, "Водитель не найден")
            val p = db.driverProfile(driverId)
            val (rating, reviews, comments) = db.ratingOf(user, asDriver = true)
            json(mapOf("id" to driverId, "age" to p.age, "criminal_record" to (p.criminalRecord == 1), "experience" to 5,
                "balance" to user.balance.toString(), "driverRating" to rating, "quantityReview" to reviews,
                "quantityComments" to comments,
                "user" to mapOf("username" to user.phone, "fio" to user.fio, "phone" to user.phone, "email" to user.email,
                    "avatarUrl" to user.avatar),
                "car" to db.carJson(driverId),
                "driverDocuments" to db.profiles.documents.filter { it.driverId == driverId }.map {
                    mapOf("id" to it.id, "driver_id" to it.driverId, "document_id" to it.documentId, "fileUrl" to it.fileUrl,
                        "documentType" to it.documentId.toString())
                }))
        }
    }
    on("PUT", "v1/driver/update") {
        authorized { me ->
            val driverId = param("id")?.toIntOrNull() ?: me.driverId
            val age = param("age")?.toIntOrNull()
            when {
                driverId != me.driverId || driverId == 0 -> error(403, "Нет доступа")
                age == null || age !in 18..99 -> error(422, "Укажите возраст", "age")
                else -> {
                    val p = db.driverProfile(driverId)
                    p.age = age.toString()
                    p.criminalRecord = param("criminal_record")?.toIntOrNull() ?: 0
                    json(mapOf("id" to driverId, "age" to p.age, "car_id" to driverId, "criminal_record" to p.criminalRecord,
                        "experience" to "5", "balance" to me.balance,
                        "driverRating" to db.ratingOf(me, asDriver = true).first, "car" to mapOf("id" to driverId)))
                }
            }
        }
    }
    on("POST", "v1/driver-document/create") {
        authorized { me ->
            val parts = parts()
            val type = parts["document_id"]?.second?.decodeToString()?.trim()?.toIntOrNull()
            when {
                parts["driver_id"]?.second?.decodeToString()?.trim() != me.driverId.toString() -> error(403, "Нет доступа")
                type == null || type !in 1..10 -> error(422, "Неверный тип документа", "document_id")
                db.profiles.documents.any { it.driverId == me.driverId && it.documentId == type } -> error(422, "Документ уже загружен", "document_id")
                else -> {
                    val url = storeFile() ?: return@authorized error(422, "Загрузите файл", "file")
                    val d = DriverDocument((db.profiles.documents.maxOfOrNull { it.id } ?: 0) + 1, me.driverId, type, url)
                    db.profiles.documents.add(d)
                    document(d)
                }
            }
        }
    }
    on("POST", "v1/driver-document/update") {
        authorized { me ->
            val d = db.profiles.documents.firstOrNull { it.id == param("id")?.toIntOrNull() && it.driverId == me.driverId }
                ?: return@authorized error(404, "Документ не найден")
            d.fileUrl = storeFile() ?: return@authorized error(422, "Загрузите файл", "file")
            document(d)
        }
    }
    on("PUT", "v1/car/update") {
        authorized { me ->
            val model = db.orders.carModels.firstOrNull { it.id == param("model")?.toIntOrNull() }
            when {
                param("id")?.toIntOrNull() != me.driverId || me.driverId == 0 -> error(404, "Авто не найдено")
                model == null -> error(422, "Укажите марку авто", "model")
                param("color").isNullOrBlank() -> error(422, "Укажите цвет авто", "color")
                param("number").isNullOrBlank() -> error(422, "Укажите гос. номер", "number")
                else -> {
                    val state = db.driverState(me.driverId)
                    state.carModel = model.id
                    state.carColor = param("color")!!
                    state.carNumber = param("number")!!
                    db.driverProfile(me.driverId).babyChair = param("baby_chair") == "1"
                    json(db.carJson(me.driverId) + ("model" to model.id.toString()))
                }
            }
        }
    }
    on("GET", "v1/car/get-marks") {
        authorized { json(db.orders.carModels.map { it.make }.distinct().sorted().map { mapOf("name" to it) }) }
    }
    on("GET", "v1/car-model") {
        authorized {
            val models = db.orders.carModels.filter { param("make") == null || it.make == param("make") }
                .sortedBy { if (param("sort") == "model") it.model else it.id.toString().padStart(6) }
            val pages = maxOf(1, (models.size + CAR_MODELS_PAGE - 1) / CAR_MODELS_PAGE)
            val page = (param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            json(models.drop((page - 1) * CAR_MODELS_PAGE).take(CAR_MODELS_PAGE)
                .map { mapOf("id" to it.id, "make" to it.make, "model" to it.model) })
                .setHeader("X-Pagination-Page-Count", pages)
        }
    }
}
