/*
 * Draws charts of one outdoor result. Each fragment picks a series from the shared
 * ResultsViewModel and turns successful results into a list of floats. It hands that list to a
 * SeriesChartView, which redraws on each new list. Speed and lap values are computed from the
 * route points with the haversine distance, while heart rate comes straight from its samples.
 * Fragments need the id argument that newInstance sets.
 */
package com.solnotor.mywellness.results.features.activity.outdoor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import api.ApiResult
import outdoordata.OutdoorLocation
import utils.getPrimaryColor
import viewmodel.ResultsViewModel
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Speed along the route, km/h between consecutive points. */
class SpeedChartFragment : OutdoorChartFragment(false, "km/h") {
    /**
     * Each pair of points with increasing time gives one value, so there is at most one value
     * fewer than points.
     */
    override fun values() = viewModel.getOutdoorLocations(this, resultId).series(::speeds)

    companion object {
        fun newInstance(id: String) = SpeedChartFragment().withId(id)
    }
}

/** Seconds taken by each full kilometre of the route. */
class LapChartFragment : OutdoorChartFragment(true, "s/km") {
    /**
     * Drawn as bars, one per completed kilometre. A final partial kilometre gives no bar.
     */
    override fun values() = viewModel.getOutdoorLocations(this, resultId).series(::lapSeconds)

    companion object {
        fun newInstance(id: String) = LapChartFragment().withId(id)
    }
}

/** Heart rate over the activity, beats per minute. */
class ChartFragment : OutdoorChartFragment(false, "bpm") {
    override fun values() = viewModel.getOutdoorHrSamples(this, resultId).series { list -> list.map { it.hr.toFloat() } }

    companion object {
        fun newInstance(id: String) = ChartFragment().withId(id)
    }
}

/** A chart of one series of the outdoor result named by the "id" argument. */
abstract class OutdoorChartFragment(private val bars: Boolean, private val unit: String) : Fragment() {

    /**
     * Scoped to the activity, so all chart fragments of that activity share one view model.
     */
    protected val viewModel by lazy { ViewModelProvider(requireActivity())[ResultsViewModel::class.java] }
    /**
     * A missing id reads as an empty string.
     */
    protected val resultId: String get() = requireArguments().getString("id").orEmpty()

    protected abstract fun values(): LiveData<List<Float>?>

    protected fun withId(id: String) = apply { arguments = bundleOf("id" to id) }

    /**
     * Results that are not Success map to null, which the observer ignores, so the values drawn
     * last stay on screen.
     */
    protected fun <T> LiveData<ApiResult<T>>.series(f: (T) -> List<Float>): LiveData<List<Float>?> =
        map { if (it is ApiResult.Success) f(it.data) else null }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SeriesChartView(requireContext(), bars, unit, getPrimaryColor(requireContext()))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observed with the view's lifecycle, so updates stop when the view is destroyed.
        values().observe(viewLifecycleOwner) { if (it != null) (view as SeriesChartView).values = it }
    }
}

/** Draws [values] as a line or as bars, scaled to the largest, with that maximum and the unit as caption. */
class SeriesChartView(context: Context, private val bars: Boolean, private val unit: String, color: Int) : View(context) {

    var values: List<Float> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Sizes below are given in dp and multiplied by this value to get pixels.
     */
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; strokeWidth = 2 * density }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.DKGRAY; textSize = 12 * density }

    /**
     * Takes the offered width and a fixed height of 160 dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (160 * density).toInt())

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn for an empty list, or when the largest value is zero or less.
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: return
        // The top 20 dp hold the caption, and bars and the line scale into the height below it.
        val top = 20 * density
        val h = height - top
        // Each value gets an equal slot of the width. Example: 300 px and 4 values give 75 px
        // slots.
        val step = width.toFloat() / values.size
        // The maximum is shown with one decimal. Example: 12.345 with km/h gives max 12.3 km/h.
        canvas.drawText("max %.1f %s".format(max, unit), 0f, text.textSize, text)
        if (bars) {
            paint.style = Paint.Style.FILL
            // Each bar fills its slot minus 2 px on each side and rises from the bottom by the
            // share v/max of the chart height.
            values.forEachIndexed { i, v -> canvas.drawRect(i * step + 2, height - h * v / max, (i + 1) * step - 2, height.toFloat(), paint) }
        } else {
            paint.style = Paint.Style.STROKE
            val path = Path()
            // Points sit at the slot centres. The first point moves the pen, and each later one
            // draws a line to it.
            values.forEachIndexed { i, v ->
                val x = i * step + step / 2
                // Example: with height 200 and h 140, a value equal to max sits at y 60 and a zero
                // value sits at y 200.
                val y = height - h * v / max
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            canvas.drawPath(path, paint)
        }
    }
}

/** Metres between two route points (haversine). */
internal fun distance(a: OutdoorLocation, b: OutdoorLocation): Double {
    // Latitude and longitude are in degrees and are converted to radians.
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
    // The Earth radius of 6,371,000 m times the central angle gives metres.
    return 2 * 6_371_000 * asin(sqrt(h))
}

/**
 * Metres per second times 3.6 gives km/h. Example: 100 m in 20 s is 5 m/s, or 18 km/h. Pairs whose
 * time does not increase are dropped.
 */
internal fun speeds(points: List<OutdoorLocation>) = points.zipWithNext { a, b ->
    if (b.seconds > a.seconds) (distance(a, b) / (b.seconds - a.seconds) * 3.6).toFloat() else null
}.filterNotNull()

/** Time of each full kilometre; the time of a lap ending between two points is interpolated. */
internal fun lapSeconds(points: List<OutdoorLocation>): List<Float> {
    val laps = mutableListOf<Float>()
    // No points gives no laps. The first lap starts at the first point's time.
    var lapStart = points.firstOrNull()?.seconds?.toDouble() ?: return laps
    // Metres already covered in the current lap by earlier segments.
    var covered = 0.0
    points.zipWithNext { a, b ->
        val d = distance(a, b)
        // Metres of this segment already used by laps that closed within it.
        var from = 0.0
        // A long segment can close several laps. Example: with covered 800 and d 500, a lap closes
        // 200 m into the segment, and the remaining 300 m carry over.
        while (covered + d - from >= 1000) {
            from += 1000 - covered
            // The time where the lap ends, interpolated in proportion to the distance into the
            // segment.
            val end = a.seconds + (b.seconds - a.seconds) * from / d
            laps += (end - lapStart).toFloat()
            lapStart = end
            covered = 0.0
        }
        // The leftover metres of the segment start the next lap.
        covered += d - from
    }
    return laps
}
