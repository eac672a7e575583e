package chart

import android.graphics.PointF
import kotlin.math.roundToInt

/** Smooths heart-rate samples for the line chart. */
object HrSlidingWindow {

    /** [points]: x = seconds from the start, y = bpm; [infoDate] (seconds) and [infoHr] (bpm) mark the peak. */
    class Result(val points: List<PointF>, val infoDate: Long, val infoHr: Int)

    /**
     * The samples are spread evenly over [totalDuration] seconds. Each sample with a reading becomes the
     * mean of the readings in the [window] samples ending at it; samples without one leave a gap. Only
     * every n-th sample is kept so that at most [maxPoints] remain.
     */
    @JvmStatic fun compute(heartRates: List<Int?>, totalDuration: Float, maxPoints: Int, window: Int): Result {
        val step = if (heartRates.isEmpty()) 0f else totalDuration / heartRates.size
        val every = (heartRates.size + maxPoints - 1) / maxPoints
        val points = ArrayList<PointF>()
        for (i in heartRates.indices step maxOf(every, 1)) {
            if (heartRates[i] == null) continue
            val readings = heartRates.subList(maxOf(0, i - window + 1), i + 1).filterNotNull()
            points.add(PointF(i * step, readings.average().toFloat()))
        }
        val peak = points.maxByOrNull { it.y }
        return Result(points, peak?.x?.toLong() ?: 0, peak?.y?.roundToInt() ?: 0)
    }
}
