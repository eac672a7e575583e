/*
 * Stand-in for the app's map view (it wraps a map SDK, a renderer that can't be had here), written for this
 * project from OutdoorResultActivity's calls. It keeps the wrapper's shape: lifecycle calls, and the element
 * and camera managers handed out through LiveData once the "map" is created. It draws no tiles: a plain
 * background with each polyline drawn as a line, projected into the bounds the camera was last fitted to.
 */
package com.solnotor.mywellness.support.maps.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import geo.GeoPoint
import mapelements.PolylineElement
import kotlin.math.cos
import kotlin.math.max

class MapWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val elements = MutableLiveData<ElementManager>()
    private val camera = MutableLiveData<CameraManager>()
    val elementManagerLiveData: LiveData<ElementManager> = elements
    val cameraManagerLiveData: LiveData<CameraManager> = camera

    val polylines = mutableListOf<PolylineElement>()
    private var bounds: List<GeoPoint> = emptyList()
    private var padding = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeJoin = Paint.Join.ROUND }

    init {
        setBackgroundColor(Color.rgb(0x4E, 0x6B, 0x58))
    }

    inner class ElementManager {
        fun addPolyline(configure: (PolylineElement.Options) -> Unit): PolylineElement {
            val polyline = PolylineElement.Options().also(configure).build()
            polylines += polyline
            invalidate()
            return polyline
        }
    }

    inner class CameraManager {
        /** Fits the view to [points] with [paddingPx] around them (drawn at once: no animation). */
        fun animateToBounds(points: List<GeoPoint>, paddingPx: Int, durationMs: Int) {
            bounds = points.toList()
            padding = paddingPx
            invalidate()
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        elements.value = ElementManager()
        camera.value = CameraManager()
    }

    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onLowMemory() {}
    fun onDestroy() {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val area = bounds.ifEmpty { polylines.flatMap { it.points } }
        if (area.isEmpty()) return
        val minLat = area.minOf { it.latitude }
        val maxLat = area.maxOf { it.latitude }
        val minLon = area.minOf { it.longitude }
        val maxLon = area.maxOf { it.longitude }
        // Equirectangular projection: longitude shrinks by cos(latitude).
        val xScale = cos(Math.toRadians((minLat + maxLat) / 2))
        val w = (width - 2 * padding).toDouble()
        val h = (height - 2 * padding).toDouble()
        val scale = minOf(w / max((maxLon - minLon) * xScale, 1e-9), h / max(maxLat - minLat, 1e-9))
        val x0 = padding + (w - (maxLon - minLon) * xScale * scale) / 2
        val y0 = padding + (h - (maxLat - minLat) * scale) / 2
        for (line in polylines) {
            val path = Path()
            line.points.forEachIndexed { i, p ->
                val x = (x0 + (p.longitude - minLon) * xScale * scale).toFloat()
                val y = (y0 + (maxLat - p.latitude) * scale).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            // A white casing under the line keeps it apart from the background.
            paint.color = Color.WHITE
            paint.strokeWidth = line.width + 4 * resources.displayMetrics.density
            canvas.drawPath(path, paint)
            paint.color = line.color
            paint.strokeWidth = line.width
            canvas.drawPath(path, paint)
        }
    }
}
