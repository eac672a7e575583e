/*
 * Sends JSON requests and decodes JSON replies. get, post and delete all go through call, which
 * joins the path to the configured base URL and writes any body as JSON. call throws ApiException
 * when no base URL is set or the status is not 2xx. The reified overloads capture the full generic
 * type with a TypeToken, and load wraps any call in a LiveData that runs it on the IO dispatcher.
 */
package network

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiError
import api.ApiResult
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/** The app's one HTTP client: JSON over HttpURLConnection against [config]'s base URL. */
class RequestExecutor(context: Context, private val config: ApiConfig) {

    /**
     * JvmOverloads lets Java omit the timeout; pass POLL_TIMEOUT for long polls.
     */
    @Throws(IOException::class) @JvmOverloads
    fun <T> get(path: String, type: Type, timeout: Int = TIMEOUT): T = call("GET", path, null, type, timeout)

    @Throws(IOException::class)
    fun <T> post(path: String, body: Any?, type: Type): T = call("POST", path, body, type, TIMEOUT)

    @Throws(IOException::class)
    fun <T> delete(path: String, type: Type): T = call("DELETE", path, null, type, TIMEOUT)

    /**
     * Inline and reified, so get<List<PersonalRecord>> keeps the element type instead of decoding
     * to a raw list.
     */
    inline fun <reified T> get(path: String): T = get(path, object : TypeToken<T>() {}.type)
    inline fun <reified T> post(path: String, body: Any?): T = post(path, body, object : TypeToken<T>() {}.type)
    inline fun <reified T> delete(path: String): T = delete(path, object : TypeToken<T>() {}.type)

    /** Runs [call] off the main thread: Loading (if [withLoading]), then Success or ApiError with the failure's message. */
    fun <T> load(withLoading: Boolean = true, call: () -> T): LiveData<ApiResult<T>> = liveData(Dispatchers.IO) {
        if (withLoading) emit(ApiResult.Loading())
        emit(
            try {
                ApiResult.Success(call())
            } catch (e: Exception) {
                // Every exception, not only IOException, becomes an ApiError, so a JSON decoding
                // failure also reaches observers.
                ApiError(message = e.message ?: e.toString())
            }
        )
    }

    private fun <T> call(method: String, path: String, body: Any?, type: Type, timeout: Int): T {
        val base = config.baseUrl
        // Status 0 marks this case for callers that read ApiException.status.
        if (base.isEmpty()) throw ApiException(0, "backend not configured")
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // The connect timeout is always TIMEOUT; only the read timeout follows the argument.
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = timeout
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(Json.gson.toJson(body).toByteArray()) }
            }
            val status = connection.responseCode
            // Statuses from 400 up carry their body on errorStream, which may be null; a missing
            // stream gives empty text.
            val text = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            // For example, a 404 with {"message":"Not found"} throws ApiException(404, "Not
            // found"), and an empty body gives "HTTP 404".
            if (status !in 200..299) throw ApiException(status, errorMessage(text) ?: "HTTP $status")
            return Json.gson.fromJson(text, type)
        } finally {
            // Runs whether the call returns or throws.
            connection.disconnect()
        }
    }

    /** The "message" of a JSON error body, else the body itself. */
    private fun errorMessage(text: String) =
        runCatching { JsonParser.parseString(text).asJsonObject.get("message").asString }.getOrNull() ?: text.ifBlank { null }

    companion object {
        /**
         * In milliseconds: 15 s for connecting and for the default read.
         */
        const val TIMEOUT = 15_000
        /** Read timeout for long polls held open by the server. */
        const val POLL_TIMEOUT = 35_000
    }
}
