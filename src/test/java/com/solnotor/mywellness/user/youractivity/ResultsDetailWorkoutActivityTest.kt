package com.solnotor.mywellness.user.youractivity

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnotor.mywellness.activity.workout_results.ResultsScheduleNextActivity
import com.solnotor.mywellness.activity.workout_results.ScheduleFacility
import com.solnotor.mywellness.activity.workout_results.workout.ResultsWorkoutSessionDetailsActivity
import com.solnotor.mywellness.myflex.R
import logbook.LogbookItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.AppPreferences
import standin.BackendServer
import utils.DateUtils
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ResultsDetailWorkoutActivityTest {
    private val server = BackendServer.start(0, DATA).also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }

    @After fun stop() = server.stop()

    private fun open(idCr: Int): ResultsDetailWorkoutActivity {
        val item = LogbookItem().withIdCr(idCr).withDate(DateUtils.fromPartitionDate(20261201).time)
        val intent = ResultsDetailWorkoutActivity.createLogbookIntent(RuntimeEnvironment.getApplication(), item)
        return Robolectric.buildActivity(ResultsDetailWorkoutActivity::class.java, intent).setup().get()
            .also { a -> await { a.findViewById<View>(R.id.content).visibility == View.VISIBLE } }
    }

    private fun await(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun text(a: ResultsDetailWorkoutActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun visible(a: ResultsDetailWorkoutActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun confirmDelete(a: ResultsDetailWorkoutActivity) {
        a.findViewById<View>(R.id.delete_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun bindsTheSessionSummaryRaceCardAndEfficacy() {
        val a = open(7)
        assertEquals("Strength A", text(a, R.id.workout_name))
        val summary = a.findViewById<android.view.ViewGroup>(R.id.summary_container)
        assertEquals(3, summary.childCount)
        assertEquals("250 kcal", summary.getChildAt(1).findViewById<TextView>(R.id.summary_value).text.toString())
        assertEquals("45:00", summary.getChildAt(2).findViewById<TextView>(R.id.summary_value).text.toString())
        assertEquals("3", text(a, R.id.race_position))
        assertEquals("Good", text(a, R.id.intensity_level))
        assertEquals("75", text(a, R.id.intensity_value))
        assertTrue(visible(a, R.id.delete_button))
        assertFalse(visible(a, R.id.heart_rate_card))
    }

    @Test
    fun hrWorkoutShowsHeartRateChartsAndNoDelete() {
        val a = open(8)
        await { visible(a, R.id.heart_rate_chart) }
        assertTrue(visible(a, R.id.heart_rate_card))
        assertFalse(visible(a, R.id.delete_button))
        assertEquals("Peak 125 bpm at 0:10", text(a, R.id.hr_info_box))
        assertEquals(listOf(120L, 300L), a.findViewById<com.solnotor.mywellness.ui.chart.hr.bar.HRBarChartView>(R.id.hr_bar_chart).zones.map { it.duration })
    }

    @Test
    fun confirmedDeleteRemovesTheSessionAndCloses() {
        val a = open(7)
        confirmDelete(a)
        await { a.isFinishing }
        assertEquals(99, shadowOf(a).resultCode)
        assertEquals("Workout deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(404, (URL(server.baseUrl() + "/results/workouts/7").openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun failedDeleteShowsTheErrorDialog() {
        val a = open(7)
        (URL(server.baseUrl() + "/results/workouts/7").openConnection() as HttpURLConnection)
            .apply { requestMethod = "DELETE" }.responseCode
        confirmDelete(a)
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("The workout could not") == true }
        assertFalse(a.isFinishing)
    }

    @Test
    fun scheduleNextOpensTheScheduleWithTheFacility() {
        AppPreferences.setSelectedFacility(RuntimeEnvironment.getApplication(), "f1", null, false)
        val a = open(7)
        a.findViewById<View>(R.id.schedule_next).performClick()
        await { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ResultsScheduleNextActivity::class.java.name, next.component?.className)
        assertEquals("Downtown Club", (next.getSerializableExtra("args_facility") as ScheduleFacility).name)
    }

    @Test
    fun sessionListOpensForResultAndItsDeleteResultCloses() {
        val a = open(8)
        a.findViewById<View>(R.id.show_more).performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(ResultsWorkoutSessionDetailsActivity::class.java.name, started.intent.component?.className)
        assertEquals(104, started.requestCode)
        assertFalse(started.intent.getBooleanExtra("delete_ex", true))
        shadowOf(a).receiveResult(started.intent, 99, null)
        assertTrue(a.isFinishing)
        assertEquals(99, shadowOf(a).resultCode)
    }

    @Test
    fun startResultsLoadsTheSessionOfThePartitionDate() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ResultsDetailWorkoutActivity.startResults(host, 20261201, 7, true)
        val intent = shadowOf(host).nextStartedActivity
        val a = Robolectric.buildActivity(ResultsDetailWorkoutActivity::class.java, intent).setup().get()
        await { visible(a, R.id.content) }
        assertEquals(20261201, DateUtils.toPartitionDate(a.logbookItem.date))
        assertEquals("Strength A", text(a, R.id.workout_name))
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        const val DATA = """{"profile":{"id":"u1","measurementSystem":"Metric","facilityId":"f1"},
 "facilities":[{"id":"f1","name":"Downtown Club"}],
 "workouts":[
  {"idCr":7,"date":"2026-12-01T10:00:00+00:00","startDate":"2026-12-01T10:00:00+00:00","name":"Strength A",
   "sessionType":"Program","trainingEfficacy":75,"trainingEfficacyType":"Good",
   "doneSummary":[{"type":"Move","label":"MOVE","value":320},{"type":"Calories","label":"Calories","unit":"kcal","value":250},
     {"type":"Duration","label":"Duration","value":2700}],
   "physicalActivities":[{"name":"10k","status":"Done","attributes":{"mwc_raceid":"r1"},
     "properties":[{"type":"RacePosition","label":"Position","htmlValue":"<b>3</b>"}]}]},
  {"idCr":8,"date":"2026-12-01T18:00:00+00:00","name":"Cardio","sessionType":"HRWorkout",
   "physicalActivities":[{"name":"Run","status":"Done"},{"name":"Bike","status":"Planned"}],
   "hr":{"points":[{"heartRate":100,"duration":10},{"heartRate":150,"duration":10},{"heartRate":null,"duration":10}],
     "zones":[{"name":"Z2","color":"#43A047","lowerBound":110,"upperBound":140,"duration":300},
       {"name":"Z1","color":"#1E88E5","lowerBound":90,"upperBound":110,"duration":120}]}}]}"""
    }
}
