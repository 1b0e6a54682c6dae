/*
 * Handles each request in three stages. It logs the call on the caller's thread, performs the
 * blocking HttpURLConnection exchange on a pooled worker thread, and then posts logging and the
 * callback to the main looper. The reply text is parsed before that post. Success needs both a 2xx
 * status and a body that parses. Only IOException is caught, and it becomes the caller-supplied
 * unreachable message and code.
 */
package io.ralbetia.api

import android.os.Handler
import android.os.Looper
import io.ralbetia.managers.log.RestAPICallLogger
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Sends one JSON request on a worker thread and answers on the main thread.
 * A reply that is not 2xx fails with the body's "message" and "code" (the HTTP status when absent) and its
 * "errors" object as detail. When the server cannot be reached, unreachableMessage and unreachableCode are given.
 */
object ralbetiaAPICallBuilder {

    /**
     * The cached pool adds a thread for each concurrent request and reuses idle ones. Daemon
     * threads do not keep the process alive.
     */
    internal val executor = Executors.newCachedThreadPool { Thread(it, "ralbetia-api").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Declared inside the object, so this extension is only available in code that has the object
     * in scope.
     */
    fun JSONObject.prettyPrint(): String = toString(4)

    fun call(
            type: String,
            url: String,
            params: JSONObject?,
            token: String?,
            logger: RestAPICallLogger?,
            unreachableMessage: String,
            unreachableCode: Int,
            success: (JSONObject) -> Unit,
            failure: (String, Int, JSONObject?) -> Unit
    ) {
        val body = params?.toString()
        logger?.APICall(type, url, body)
        executor.execute {
            var code: Int
            var response: JSONObject?
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = type
                // Allows 15 s to connect and 30 s per read. A timeout raises an IOException, so it
                // is reported as unreachable.
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                connection.setRequestProperty("Accept", "application/json")
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                code = connection.responseCode
                // Non-2xx replies are read from errorStream, which can be null, and then text is
                // empty.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                connection.disconnect()
                response = try {
                    // Blank text counts as an empty object, so a 204 with no body succeeds with
                    // {}.
                    if (text.isBlank()) JSONObject() else JSONObject(text)
                } catch (e: JSONException) {
                    // Text that does not parse becomes null, which fails even a 2xx reply. For
                    // example, a 200 carrying an HTML page gives failure("HTTP 200", 200, null).
                    null
                }
            } catch (e: IOException) {
                mainHandler.post {
                    logger?.failureAPICall(type, url, body ?: "", unreachableCode, e.toString(), null)
                    failure(unreachableMessage, unreachableCode, null)
                }
                return@execute
            }
            mainHandler.post {
                if (code in 200..299 && response != null) {
                    logger?.successAPICall(type, url, body ?: "", response)
                    success(response)
                } else {
                    // A 422 with {"message":"Invalid","code":7,"errors":{...}} gives
                    // failure("Invalid", 7, errors). A 422 with an empty body gives failure("HTTP
                    // 422", 422, null).
                    val message = response?.optString("message")?.takeIf { it.isNotEmpty() } ?: "HTTP $code"
                    val appCode = response?.optInt("code", code) ?: code
                    logger?.failureAPICall(type, url, body ?: "", appCode, message, response)
                    failure(message, appCode, response?.optJSONObject("errors"))
                }
            }
        }
    }
}
