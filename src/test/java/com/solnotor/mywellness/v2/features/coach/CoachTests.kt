package com.solnotor.mywellness.v2.features.coach

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** The stand-in server for the coach tests, and the coach's side of the chat. */
class CoachTests(data: String) {
    val server: BackendServer = BackendServer.start(0, data).also { System.setProperty(URL_KEY, it.baseUrl()) }

    /** A request as [user] (the coach, in the chat tests). */
    fun call(method: String, path: String, user: String, body: String? = null): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-User-Id", user)
        if (body != null) connection.apply { doOutput = true }.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    fun stop() {
        server.stop()
        System.clearProperty(URL_KEY)
    }

    companion object {
        const val URL_KEY = "mywellness.api.baseUrl"

        /** Runs the main looper until [done] holds (10 s at most). */
        fun until(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }

        fun message(id: String, sender: String, sequence: Int, minute: Int, conversation: String = "k1") =
            """{"id":"$id","conversationId":"$conversation","text":"text $id","type":"Default","sender":{"userId":"$sender"},
            "sentAt":"2026-12-15T09:%02d:00+01:00","sequence":$sequence}""".format(minute)
    }
}
