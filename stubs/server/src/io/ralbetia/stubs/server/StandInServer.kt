// Stand-in for the ride-booking backend (the app's REST server, which can't be had): a small HTTP
// server on the JDK's com.sun.net.httpserver that answers the SDK from its data files and from what
// the app sent before. Start: main (port from -Dserver.port or SERVER_PORT), or StandInServer(0).start()
// in a test, which then reads url, smsCodes and mails.
package io.ralbetia.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiError(val status: Int, val code: Int, message: String, val errors: JSONObject? = null) : Exception(message)

class Data(private val dir: File) {
    fun text(name: String) = File(dir, name).readText()
    fun obj(name: String) = JSONObject(text(name))
    fun list(name: String) = JSONArray(text(name)).objects()
}

/** One request: query and JSON body merged, the bearer token if any. */
class Call(val params: JSONObject, val token: String?) {
    fun str(key: String): String? = params.optString(key, "").takeIf { !params.isNull(key) && it.isNotEmpty() }
    fun need(key: String): String = str(key) ?: throw ApiError(400, 400, "Paramètre manquant : $key", fieldErrors(key to "Champ obligatoire"))
    fun int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
    fun needInt(key: String): Int = int(key) ?: throw ApiError(400, 400, "Paramètre manquant : $key")
    fun obj(key: String): JSONObject? = params.optJSONObject(key)
}

class StandInServer(port: Int, dataDir: File = File(System.getProperty("server.data") ?: "stubs/server/data")) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val data = Data(dataDir)
    private val geo = Geo(data)
    private val backend = Backend(data, geo)

    /** Phone number -> last validation code "sent" by SMS. */
    val smsCodes: Map<String, String> get() = backend.smsCodes
    /** Every mail "sent" (reset password), as printed. */
    val mails: List<String> get() = backend.mails
    /** Card charges go through this billing call; the stand-in declines them. Only a test may reassign it. */
    var charge: (Double) -> Boolean
        get() = backend.charge
        set(v) { backend.charge = v }

    /** The backend's time; a test may move it on to see a ride end. */
    var clock: () -> Long
        get() = backend.clock
        set(v) { backend.clock = v }

    val url: String get() = "http://localhost:${http.address.port}"

    fun start(): StandInServer {
        http.createContext("/") { ex -> handle(ex) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        var status = 200
        val reply = try {
            val route = ex.requestURI.path.trimEnd('/')
            val key = backend.routes.keys.firstOrNull { route == it || route.startsWith("$it/") } ?: throw ApiError(404, 404, "Inconnu : $route")
            val params = params(ex).put("path", route.removePrefix(key).removePrefix("/"))
            backend.routes.getValue(key)(Call(params, ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()))
        } catch (e: ApiError) {
            status = e.status
            JSONObject().put("message", e.message).put("code", e.code).put("errors", e.errors ?: JSONObject.NULL)
        } catch (e: Exception) {
            status = 400
            JSONObject().put("message", "Requête invalide : ${e.message}").put("code", 400)
        }
        val bytes = reply.toString().toByteArray()
        println("${ex.requestMethod} ${ex.requestURI} -> $status")
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(ex: HttpExchange): JSONObject {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        val p = if (body.startsWith("{")) JSONObject(JSONTokener(body)) else JSONObject()
        ex.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split("=", limit = 2)
            p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
        return p
    }
}

fun main() {
    val port = (System.getProperty("server.port") ?: System.getenv("SERVER_PORT") ?: "8080").toInt()
    val server = StandInServer(port).start()
    println("Backend stand-in listening on ${server.url}")
}
