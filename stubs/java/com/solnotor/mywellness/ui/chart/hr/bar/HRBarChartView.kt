/*
 * Stand-in for the app's heart-rate zone bar chart, which is built on a chart library no registry here
 * serves: a plain View drawing one bar per zone, its length the time spent in the zone.
 */
package com.solnotor.mywellness.ui.chart.hr.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class HRBarChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** [duration] in seconds spent between [lowerBound] and [upperBound] bpm. */
    class Zone(val duration: Long, val color: Int, val lowerBound: Float, val upperBound: Float)

    var zones: List<Zone> = emptyList()
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 26f }

    fun setZoneList(zones: List<Zone>) {
        this.zones = zones
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (zones.isEmpty()) return
        val longest = maxOf(zones.maxOf { it.duration }, 1L).toFloat()
        val row = height.toFloat() / zones.size
        zones.forEachIndexed { i, zone ->
            paint.color = zone.color
            canvas.drawRect(0f, i * row + 4, width * zone.duration / longest, (i + 1) * row - 4, paint)
            paint.color = Color.BLACK
            val label = "%.0f-%.0f bpm  %d:%02d".format(zone.lowerBound, zone.upperBound, zone.duration / 60, zone.duration % 60)
            canvas.drawText(label, 8f, (i + 0.5f) * row + paint.textSize / 3, paint)
        }
    }
}
