package com.solnotor.mywellness.v2.features.shared

import android.content.Context
import utils.getPrimaryColor
import utils.getPrimaryTextColor

class AppColors(private val context: Context) {
    fun backgroundColor() = getPrimaryColor(context)

    /** Days sit on the primary colour: the selected one is drawn inverted. */
    fun calendarColors() = getPrimaryTextColor(context).let { CalendarColors(it, backgroundColor(), it) }
}

data class CalendarColors(val selectedBackground: Int, val selectedText: Int, val text: Int)
