/*
 * Robolectric tests of the outdoor-result screen against a backend with two results sharing one
 * three-point route: o1 with the speed flag, heart-rate samples and a duration, o2 with neither.
 * The tests check the route drawn on the map, the chart options in the spinner, deletion through a
 * confirm dialog fragment, and lapSeconds called directly on points.
 */
package com.solnotor.mywellness.results

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.outdoor.ChartFragment
import com.solnotor.mywellness.results.features.activity.outdoor.OutdoorResultActivity
import com.solnotor.mywellness.results.features.activity.outdoor.lapSeconds
import com.solnotor.mywellness.support.maps.view.MapWrapperView
import geo.GeoPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import outdoordata.OutdoorLocation
import standin.ScreenBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OutdoorResultActivityTest {
    private val route = """[{"latitude": 45.0, "longitude": 9.0, "seconds": 0}, {"latitude": 45.005, "longitude": 9.0, "seconds": 200},
        {"latitude": 45.005, "longitude": 9.007, "seconds": 420}]"""
    private val backend = ScreenBackend(
        """{"profile": {"id": "u1"}, "outdoor": [
            {"id": "o1", "title": "Morning run", "date": "${iso(Date())}", "isSpeedAvailable": true, "locations": $route,
             "hr": [{"seconds": 0, "hr": 110}, {"seconds": 60, "hr": 150}],
             "properties": [{"type": "Duration", "label": "Duration", "value": 420}]},
            {"id": "o2", "title": "Ride", "date": "${iso(Date())}", "locations": $route, "hr": [], "properties": []}]}"""
    )

    @After
    fun stop() = backend.stop()

    private fun open(id: String) = Robolectric.buildActivity(
        OutdoorResultActivity::class.java, OutdoorResultActivity.createIntent(RuntimeEnvironment.getApplication(), id)
    ).setup().get()

    /**
     * The spinner adapter's items in order, i.e. the chart options the screen offers.
     */
    private fun Activity.options() = findViewById<Spinner>(R.id.spinner).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    @Test
    fun drawsTheRouteAndOffersHeartRateOnlyWithSamples() {
        val run = open("o1")
        val map = run.findViewById<MapWrapperView>(R.id.map_framework_view)
        // The route becomes a single polyline whose points keep the order of the locations.
        ScreenBackend.waitUntil { map.polylines.size == 1 }
        assertEquals(listOf(GeoPoint(45.0, 9.0), GeoPoint(45.005, 9.0), GeoPoint(45.005, 9.007)), map.polylines[0].points)
        // Options arrive after loading; o1 offers Speed and Heart rate.
        ScreenBackend.waitUntil { run.options().size == 2 }
        assertEquals(listOf("Speed", "Heart rate"), run.options())
        run.findViewById<Spinner>(R.id.spinner).setSelection(1)
        // Choosing index 1, Heart rate, puts a ChartFragment in the chart container.
        ScreenBackend.waitUntil { run.supportFragmentManager.findFragmentById(R.id.chart_container) is ChartFragment }

        val ride = open("o2")
        ScreenBackend.waitUntil { ride.findViewById<MapWrapperView>(R.id.map_framework_view).polylines.size == 1 }
        // settle lets late loading finish so a missing option is really absent; o2 offers only
        // Laps.
        ScreenBackend.settle()
        assertEquals(listOf("Laps"), ride.options())
    }

    @Test
    fun deleteConfirmedRemovesTheResultAndCloses() {
        val activity = open("o1")
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.container).isShown }
        activity.findViewById<View>(R.id.delete).performClick()
        // Idling the main looper lets the dialog fragment be added before it is looked up; single
        // fails if there is none or more than one.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenBackend.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // After the screen finishes, the result is gone from the server.
        assertEquals(404, (URL(backend.server.baseUrl() + "/results/outdoor/o1").openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun lapsAreTheTimesOfEachFullKilometre() {
        // 111.2 m per 0.001 degree of latitude: 1501 m north in 600 s, then 600 m more in 300 s.
        val points = listOf(OutdoorLocation(45.0, 9.0, 0), OutdoorLocation(45.0135, 9.0, 600), OutdoorLocation(45.0189, 9.0, 900))
        val laps = lapSeconds(points)
        assertEquals(2, laps.size)
        // Laps are per-lap durations: the first km is 1000/1501 of 600 s, about 399.7 s; the
        // second is the remaining 501 m of the first leg, about 200.3 s, plus about 499 m of the
        // second leg at 2 m/s, about 249.2 s, together about 449.5 s. The last 101 m of the 2101 m
        // make no lap.
        assertEquals(399.7f, laps[0], 1f)
        assertEquals(449.5f, laps[1], 1f)
    }
}
