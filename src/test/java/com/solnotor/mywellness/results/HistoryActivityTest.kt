/*
 * Robolectric tests of the activity-history screen, which pages month by month, against a backend
 * holding a Lifestyle activity today and a GpsRunning one last month. A default ResponseCache
 * installed at construction sees each request made through URL connections and records the query
 * of every /results/activities call, returning null so each request still reaches the network. The
 * tests compare these recorded from-to ranges with ranges computed from the calendar, and the
 * @After hook removes the cache and stops the backend.
 */
package com.solnotor.mywellness.results

import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.LifestyleResultActivity
import com.solnotor.mywellness.results.features.activity.outdoor.OutdoorResultActivity
import com.solnotor.mywellness.results.features.history.HistoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ScreenBackend
import java.net.CacheRequest
import java.net.CacheResponse
import java.net.ResponseCache
import java.net.URI
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val today = Date()
    /**
     * The 15th lies inside last month whatever today's date is.
     */
    private val lastMonth = monthStart(-1).apply { set(Calendar.DATE, 15) }.time
    private val backend = ScreenBackend(
        """{"profile": {"id": "u1"}, "activities": [
            {"id": "a1", "name": "Evening walk", "type": "Lifestyle", "date": "${iso(today)}"},
            {"id": "r1", "name": "Park run", "type": "GpsRunning", "date": "${iso(lastMonth)}"}]}"""
    )

    /** The from-to ranges of the activity-list requests, in the order they reached the network. */
    private val ranges = mutableListOf<String>()

    init {
        // ResponseCache.get is consulted before each request, so it serves as a hook; the lock is
        // there because requests may run off the test thread while the test reads the list.
        ResponseCache.setDefault(object : ResponseCache() {
            override fun get(uri: URI, method: String, headers: Map<String, List<String>>): CacheResponse? {
                // Only the activity-list path is recorded, as its query string in the form
                // from=yyyyMMdd&to=yyyyMMdd.
                if (uri.path == "/results/activities") synchronized(ranges) { ranges += uri.query }
                return null
            }

            override fun put(uri: URI, connection: URLConnection): CacheRequest? = null
        })
    }

    @After
    fun stop() {
        ResponseCache.setDefault(null)
        backend.stop()
    }

    /**
     * The month is moved before the day is set to 1, so on the 31st adding -1 month clamps into
     * the shorter month and still lands in the right one.
     */
    private fun monthStart(offset: Int) = Calendar.getInstance().apply {
        add(Calendar.MONTH, offset)
        set(Calendar.DATE, 1)
    }

    /** The request range of the month [offset] months from now: its first to its last day. */
    private fun range(offset: Int): String {
        val start = monthStart(offset)
        // Cloned so start stays at day 1; getActualMaximum gives 28 to 31 by month and year, e.g.
        // 29 for a leap February.
        val end = (start.clone() as Calendar).apply { set(Calendar.DATE, getActualMaximum(Calendar.DATE)) }
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        return "from=${day.format(start.time)}&to=${day.format(end.time)}"
    }

    /**
     * The header text the screen is expected to show: full month name and year in the default
     * locale, upper-cased.
     */
    private fun monthTitle(offset: Int) =
        SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(monthStart(offset).time).uppercase(Locale.getDefault())

    private fun open() = Robolectric.buildActivity(
        HistoryActivity::class.java, HistoryActivity.createIntent(RuntimeEnvironment.getApplication())
    ).setup().get()

    @Test
    fun tappingAnActivityOpensTheScreenItsTypeNames() {
        val activity = open()
        val root = activity.window.decorView
        ScreenBackend.waitUntil { root.findText("Evening walk") != null }
        root.findText("Evening walk")!!.performClick()
        val lifestyle = shadowOf(activity).nextStartedActivity
        assertEquals(LifestyleResultActivity::class.java.name, lifestyle.component!!.className)
        assertEquals("a1", lifestyle.getStringExtra("id"))

        // "‹" moves to the previous month; the run only appears once that month's page has loaded.
        root.findText("‹")!!.performClick()
        ScreenBackend.waitUntil { root.findText("Park run") != null }
        root.findText("Park run")!!.performClick()
        val outdoor = shadowOf(activity).nextStartedActivity
        assertEquals(OutdoorResultActivity::class.java.name, outdoor.component!!.className)
        assertEquals("r1", outdoor.getStringExtra("id"))
    }

    @Test
    fun eachMonthShownLoadsItselfAndItsNeighboursOnce() {
        val activity = open()
        val month = activity.findViewById<TextView>(R.id.month_text)
        ScreenBackend.waitUntil { activity.window.decorView.findText("Evening walk") != null }
        // The current month has no next month to load.
        assertEquals(setOf(range(-1), range(0)), ranges.toSet())
        assertEquals(monthTitle(0), month.text.toString())

        activity.window.decorView.findText("‹")!!.performClick()
        // Going back one month adds just one request, for the month before it, since the two shown
        // already are loaded.
        ScreenBackend.waitUntil { ranges.size == 3 }
        assertEquals(range(-2), ranges[2])
        activity.window.decorView.findText("‹")!!.performClick()
        ScreenBackend.waitUntil { ranges.size == 4 }
        // Moving forward needs no load, so the title is checked at once without waiting.
        activity.window.decorView.findText("›")!!.performClick()
        assertEquals(monthTitle(-1), month.text.toString())

        // Returning to today adds no request: the sorted list holds each of the four months
        // exactly once.
        activity.findViewById<android.view.View>(R.id.today_button).performClick()
        ScreenBackend.waitUntil { month.text.toString() == monthTitle(0) }
        assertEquals(listOf(range(-1), range(0), range(-2), range(-3)).sorted(), ranges.sorted())
    }
}
