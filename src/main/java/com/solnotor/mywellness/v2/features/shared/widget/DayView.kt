/*
 * Shows a CalendarDay as a short weekday above the day number. The selection flag and the colours
 * are kept as fields, and every change to either reruns update, which recolours the text and adds
 * or drops a rounded background.
 */
package com.solnotor.mywellness.v2.features.shared.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import calendar.CalendarDay
import com.solnotor.mywellness.v2.features.shared.CalendarColors
import formatters.DateFormatter

/** A day tab: weekday and day of the month, drawn inverted while selected. */
class DayView(context: Context) : AppCompatTextView(context) {
    private var colors = CalendarColors(Color.BLACK, Color.WHITE, Color.BLACK)
    private var daySelected = false

    var day = CalendarDay()
        set(value) {
            field = value
            // Setting day rewrites the text at once; the pattern asks for the short weekday, a
            // line break, then the day of the month.
            text = DateFormatter.format(value.date, "EEE\nd")
        }

    init {
        gravity = Gravity.CENTER
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
    }

    fun setColors(colors: CalendarColors) {
        this.colors = colors
        update()
    }

    fun setDaySelected(selected: Boolean) {
        daySelected = selected
        update()
    }

    private fun update() {
        setTextColor(if (daySelected) colors.selectedText else colors.text)
        // A selected day gets a fresh drawable with 8 dp rounded corners on each update; an
        // unselected day has no background at all.
        background = if (!daySelected) null else GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(this@DayView.colors.selectedBackground)
        }
    }
}
