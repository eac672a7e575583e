/*
 * Checks HrSlidingWindow.compute on a short series with a gap and on a long, even series.
 */
package chart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HrSlidingWindowTest {

    @Test
    fun averagesTheWindowSkipsMissingReadingsAndMarksThePeak() {
        // Five samples over 50 give x steps of 10. With a window of 2 the values are 100, then
        // (100+110)/2=105, then nothing for the null, then 130 alone, then (130+90)/2=110. The
        // peak, 130, sits at x 30.
        val result = HrSlidingWindow.compute(listOf(100, 110, null, 130, 90), 50f, 1800, 2)
        assertEquals(listOf(0f to 100f, 10f to 105f, 30f to 130f, 40f to 110f), result.points.map { it.x to it.y })
        assertEquals(30L, result.infoDate)
        assertEquals(130, result.infoHr)
    }

    @Test
    fun keepsAtMostMaxPointsAcrossTheWholeDuration() {
        // 5000 samples with a 1800-point cap must still reach the end of the duration.
        val result = HrSlidingWindow.compute(List(5000) { 120 }, 5000f, 1800, 10)
        assertTrue(result.points.size <= 1800)
        assertTrue(result.points.last().x >= 4990f)
    }
}
