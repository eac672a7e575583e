package com.solnotor.mywellness.results

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
