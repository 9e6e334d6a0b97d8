// Stand-in for the app's backend (https://backend.ride-service.example/), which cannot be reached
// here: an HTTPS server on port 443 of this machine, at the loopback address the JVM's hosts file
// gives the backend's name, that keeps its users, orders and rides in memory and answers the
// endpoints the app calls.
// Each area of the app adds its routes in its own file (an extension of Backend, called from init).
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore

class Backend : Dispatcher() {
    val db = Db()
    /** Every request served, oldest first. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    private val routes = HashMap<String, Call.() -> MockResponse>()
    /** The open realtime sockets (wss://<host>/ws/<user id>), by user id. */
    val sockets = java.util.concurrent.ConcurrentHashMap<Int, WebSocket>()
    /** What each user's socket sent, oldest first. */
    val socketMessages = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, String>>()

    init {
        authRoutes()
        orderRoutes()
        newDesignRoutes()
        mainRoutes()
        rideRoutes()
        // After orderRoutes: the intercity handlers of the shared review paths hand other calls on.
        intercityRoutes()
        gisRoutes()
        profileRoutes()
        deliveryRoutes()
    }

    /**
     * Serves [method] on [path] (no leading slash, as the app's ApiService writes it); a path
     * ending in "*" serves every path that starts with what comes before it. When two areas serve
     * one path, the later handler is asked first and hands a call that is not its own on to the
     * earlier one by answering [pass].
     */
    fun on(method: String, path: String, handler: Call.() -> MockResponse) {
        val earlier = routes["$method $path"]
        routes["$method $path"] = {
            handler().takeUnless { it === pass } ?: earlier?.invoke(this) ?: error(404, "Not found: $method $path")
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val path = request.requestUrl!!.encodedPath.trim('/')
        if (path.startsWith("ws/")) return socket(path.removePrefix("ws/").toInt())
        val handler = routes["${request.method} $path"]
            ?: routes.entries.firstOrNull { (key, _) ->
                key.endsWith("*") && "${request.method} $path".startsWith(key.dropLast(1))
            }?.value
            ?: return error(404, "Not found: ${request.method} $path")
        return synchronized(db) { Call(this, request).handler() }
    }

    private fun socket(userId: Int) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets[userId] = webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            socketMessages.add(userId to text)
            socketMessage(userId, text)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(userId, webSocket)
        }
    })

    /** Sends {"event": event, "data": data} to the user's socket; false when it is not open. */
    fun push(userId: Int, event: String, data: Any?): Boolean =
        sockets[userId]?.send(gson.toJson(mapOf("event" to event, "data" to data))) ?: false

    companion object {
        const val HOST = "backend.ride-service.example"
        /** What a handler answers to hand the call on to the path's earlier handler. */
        val pass = MockResponse()
        val gson: Gson = GsonBuilder().serializeNulls().create()

        private val certificate: HeldCertificate by lazy {
            HeldCertificate.Builder().commonName(HOST)
                .addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("api.telegram.org")
                .addSubjectAlternativeName("maps.googleapis.com")
                .addSubjectAlternativeName("catalog.api.2gis.com")
                .addSubjectAlternativeName("routing.api.2gis.com")
                .build()
        }

        /** One server a JVM, where the hosts file puts the backend: 443 is the port its URLs name. */
        private val server: MockWebServer by lazy {
            trustCertificate()
            MockWebServer().apply {
                useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
                start(InetAddress.getByName(HOST), 443)
            }
        }

        /**
         * The app checks server certificates against the platform's default trust store: make
         * that a store holding this stand-in's certificate, before the app makes its first call.
         */
        private fun trustCertificate() {
            val store = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("backend-stand-in", certificate.certificate)
            }
            val file = File.createTempFile("backend-stand-in", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }

        /** The backend answering now. */
        lateinit var current: Backend
            private set

        /** A backend with fresh data, now answering on 443. */
        fun start(): Backend = Backend().also { server.dispatcher = it; current = it }

        fun json(body: Any?, code: Int = 200): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

        /**
         * The error shapes Utils.getResponseError reads: 422 {"data":[{"field","message"}]}, the
         * others {"data":{"message":...}}.
         */
        fun error(code: Int, message: String, field: String = ""): MockResponse = json(
            mapOf("data" to if (code == 422) listOf(mapOf("field" to field, "message" to message))
                else mapOf("file" to "", "line" to "", "message" to message)), code)
    }
}

/** One request, with the ways the app sends its values. */
class Call(val backend: Backend, val request: RecordedRequest) {
    val db get() = backend.db
    private val bodyText: String by lazy { request.body.readUtf8() }

    /** A form field (application/x-www-form-urlencoded) or a query parameter. */
    fun param(name: String): String? = request.requestUrl!!.queryParameter(name) ?: form[name]

    val form: Map<String, String> by lazy {
        if (request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) emptyMap()
        else bodyText.split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "")
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }
    }

    /** The JSON body as a map. */
    val json: Map<String, Any?> by lazy {
        @Suppress("UNCHECKED_CAST")
        Backend.gson.fromJson(bodyText, Map::class.java) as Map<String, Any?>? ?: emptyMap()
    }

    /** The user whose token the Authorization header carries. */
    val user: User? get() = request.getHeader("Authorization")?.let { token -> db.users.firstOrNull { it.token == token } }

    /** Runs [block] for the signed-in user, else answers 401. */
    fun authorized(block: (User) -> MockResponse): MockResponse =
        user?.let(block) ?: Backend.error(401, "Unauthorized")
}
