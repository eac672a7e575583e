package com.solnotor.mywellness.results

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The stand-in backend on 127.0.0.1 (random port) with [json], set as the app's base URL. */
fun startBackend(json: String): BackendServer =
    BackendServer.start(0, json).also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }

/** Runs the main looper (10 ms of its clock a turn) until [condition] holds; requests run on other threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(5)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Lets answers that change nothing arrive: runs the main looper for [ms] of real time. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** The texts of the shown TextViews under this view. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.findText(part: String): TextView? = when {
    !isShown -> null
    this is TextView -> takeIf { text.contains(part) }
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(part) }
    else -> null
}

/** The backend's date form, in this machine's zone (so its day is the local day). */
fun iso(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date)
