// Stand-in for the app's three backends (session API, IP geolocation, multimedia functions): one
// HTTP server on 127.0.0.1 answering from stubs/backend/data.json and serving stubs/media/.
package stubs.backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object StubBackend {

    data class Feedback(val code: String, val answer: String, val notes: String)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var server: HttpServer? = null
    private var data: Map<*, *> = emptyMap<Any, Any>()
    private var mediaDir = File("stubs/media")
    private val recorded = mutableListOf<Feedback>()

    /** "http://127.0.0.1:<port>/" while running, else null. */
    @Volatile
    var baseUrl: String? = null
        private set

    /** Feedback posted since the last start, oldest first. */
    val feedback: List<Feedback>
        get() = synchronized(recorded) { recorded.toList() }

    /**
     * Starts the server (port 0: any free port) on fresh data and no recorded feedback, and returns
     * its base URL; when already running, returns the running one's. stubsDir holds backend/ and
     * media/ (default: system property evtero.stubs.dir, else ./stubs).
     */
    @Synchronized
    fun start(port: Int = 0, stubsDir: File = File(System.getProperty("evtero.stubs.dir") ?: "stubs")): String {
        baseUrl?.let { return it }
        data = json.fromJson(File(stubsDir, "backend/data.json").readText()) as Map<*, *>
        mediaDir = File(stubsDir, "media")
        synchronized(recorded) { recorded.clear() }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool { Thread(it, "StubBackend").apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(exchange, 500, "") }
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/".also { baseUrl = it }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        baseUrl = null
    }

    /** Points the app's three base URLs (system properties) at the running server. */
    fun setAppProperties() {
        val base = checkNotNull(baseUrl) { "StubBackend is not running" }
        System.setProperty("evtero.api.url", "${base}v2/")
        System.setProperty("evtero.geo.url", base)
        System.setProperty("evtero.functions.url", base)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val get = exchange.requestMethod == "GET"
        val post = exchange.requestMethod == "POST"
        val feedbackPath = Regex("/v2/public/xtreams/([^/]+)/feedback/").matchEntire(path)
        val sessionPath = Regex("/v2/public/xtreams/([^/]+)/").matchEntire(path)
        val mediaPath = Regex("/media/([^/]+)").matchEntire(path)
        when {
            post && feedbackPath != null -> {
                val code = feedbackPath.groupValues[1]
                // The app posts feedback under the session's xtream id (idxtreams)
                val known = table("sessions").values.any { ((it as Map<*, *>)["xtream"] as Map<*, *>)["idxtreams"] == code }
                if (!known) return send(exchange, 404, "{\"detail\":\"Not found.\"}")
                val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).let(::parseForm)
                val entry = Feedback(code, form["answer"] ?: "", form["notes"] ?: "")
                synchronized(recorded) { recorded.add(entry) }
                println("StubBackend feedback: $entry")
                send(exchange, 200, "{\"status\":\"received\"}")
            }
            get && sessionPath != null -> answer(exchange, table("sessions")[sessionPath.groupValues[1]])
            get && path == "/json/" ->
                answer(exchange, table("geolocation")[exchange.remoteAddress.address.hostAddress])
            get && path == "/dsmultimedia/" -> {
                val session = parseForm(exchange.requestURI.rawQuery ?: "")["s"]
                    ?: return send(exchange, 400, "{\"detail\":\"Missing s.\"}")
                answer(exchange, table("multimedia")[session])
            }
            get && mediaPath != null -> {
                val file = File(mediaDir, mediaPath.groupValues[1])
                if (!file.isFile) return send(exchange, 404, "")
                val type = mapOf("png" to "image/png", "wav" to "audio/wav", "mp4" to "video/mp4")[file.extension]
                send(exchange, 200, file.readBytes(), type ?: "application/octet-stream")
            }
            else -> send(exchange, 404, "{\"detail\":\"Not found.\"}")
        }
    }

    private fun table(name: String) = data[name] as Map<*, *>

    /** The stored value as JSON with "{base}" filled in, or 404 when there is none. */
    private fun answer(exchange: HttpExchange, value: Any?) {
        if (value == null) return send(exchange, 404, "{\"detail\":\"Not found.\"}")
        send(exchange, 200, json.toJson(wholeNumbers(value)).replace("{base}", baseUrl ?: ""))
    }

    /** Moshi reads every number as a Double: write whole ones back without ".0". */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0) value.toLong() else value
        is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
        is List<*> -> value.map { wholeNumbers(it) }
        else -> value
    }

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }
        .associate {
            val (name, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(exchange: HttpExchange, status: Int, body: String) =
        send(exchange, status, body.toByteArray(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    /** Runs the server alone until killed: args [port]. */
    @JvmStatic
    fun main(args: Array<String>) {
        println("StubBackend at " + start(args.firstOrNull()?.toInt() ?: 0))
        Thread.currentThread().join()
    }
}
