/*
 * Stand-in for the app's heart-rate line chart, which is built on a chart library no registry here
 * serves: a plain View drawing the zones as bands under the heart-rate line of the points it is given.
 */
package com.solnotor.mywellness.ui.chart.hr.line

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

class HRLineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class XAxisUnit { TIME }

    class Config(val xAxisUnit: XAxisUnit, val yAxisUnit: String)

    /** A band from [leftDomain] to [rightDomain] bpm. */
    class Zone(val name: String, val color: Int, val leftDomain: Float, val rightDomain: Float)

    private var config: Config? = null
    private var fcMax = 0
    private var zones: List<Zone> = emptyList()
    /** x = seconds, y = bpm. */
    var points: List<PointF> = emptyList()
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; textSize = 28f }

    fun setup(config: Config) = update { this.config = config }
    fun setFcMax(fcMax: Int) = update { this.fcMax = fcMax }
    fun setZoneList(zones: List<Zone>) = update { this.zones = zones }
    fun setPointList(points: List<PointF>) = update { this.points = points }

    private fun update(change: () -> Unit) {
        change()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val top = maxOf(fcMax.toFloat(), points.maxOfOrNull { it.y } ?: 0f, 1f)
        val right = maxOf(points.maxOfOrNull { it.x } ?: 0f, 1f)
        fun y(bpm: Float) = height * (1 - bpm / top)
        for (zone in zones) {
            paint.color = ColorUtils.setAlphaComponent(zone.color, 80)
            canvas.drawRect(0f, y(zone.rightDomain), width.toFloat(), y(zone.leftDomain), paint)
        }
        paint.color = Color.rgb(198, 40, 40)
        points.zipWithNext { a, b -> canvas.drawLine(a.x / right * width, y(a.y), b.x / right * width, y(b.y), paint) }
        paint.color = Color.DKGRAY
        config?.let { canvas.drawText(it.yAxisUnit, 8f, paint.textSize, paint) }
    }
}
