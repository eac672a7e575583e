package com.solnotor.mywellness.v2.features.classes

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The stand-in backend on 127.0.0.1 (random port) with [json], set as the app's base URL; the device clock reads now. */
fun startBackend(json: String): BackendServer {
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    return BackendServer.start(0, json).also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }
}

/** Runs the main looper until [condition] holds; requests run on other threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(5)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Today (or [days] from it) at [hour] o'clock, in the backend's date form. */
fun iso(days: Int, hour: Int): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(at(days, hour))

fun at(days: Int, hour: Int): Date = Calendar.getInstance().apply {
    add(Calendar.DAY_OF_YEAR, days)
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
}.time

/** The texts of the shown TextViews under this view. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
