package com.solnotor.mywellness.v2.features.classes

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import standin.ScreenBackend
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The stand-in backend with [json]; the device clock reads now. */
fun startBackend(json: String) = ScreenBackend(json).also { SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) }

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
