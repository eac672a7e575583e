/*
 * Shared helpers for the coach tests. call sends an HTTP request to the ScreenBackend as the user
 * named in the X-User-Id header and returns the response text. message builds one chat message's
 * JSON with a given sender, sequence and minute.
 */
package com.solnotor.mywellness.v2.features.coach

import standin.ScreenBackend
import java.net.HttpURLConnection
import java.net.URL

/** The coach's side of the chat: a request as [user] (the coach, in the chat tests). */
fun ScreenBackend.call(method: String, path: String, user: String, body: String? = null): String {
    val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    connection.setRequestProperty("X-User-Id", user)
    // doOutput has to be set before outputStream is requested; the body is written only when one
    // is given, so a GET sends none.
    if (body != null) connection.apply { doOutput = true }.outputStream.use { it.write(body.toByteArray()) }
    return connection.inputStream.bufferedReader().use { it.readText() }
}

/**
 * The minute is zero-padded by %02d, so values from 0 to 59 give a well-formed time.
 */
fun message(id: String, sender: String, sequence: Int, minute: Int, conversation: String = "k1") =
    """{"id":"$id","conversationId":"$conversation","text":"text $id","type":"Default","sender":{"userId":"$sender"},
    "sentAt":"2026-12-15T09:%02d:00+01:00","sequence":$sequence}""".format(minute)
