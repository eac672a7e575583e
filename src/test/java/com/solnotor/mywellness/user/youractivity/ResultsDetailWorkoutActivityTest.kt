/*
 * Robolectric tests of the workout-result detail screen, reached as a user would: the history
 * screen opens, the session's row is tapped, and the intent it starts is given to the detail
 * screen. data builds the backend: history entries 7 and 8 today, a Program workout "Strength A"
 * with summary, race and efficacy, and an HRWorkout "Cardio" with heart-rate points and zones. The
 * tests check bound values, which cards and buttons show per type, delete success and failure, the
 * schedule-next hand-off with the selected facility, and the session list opened for a result.
 */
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
import com.solnotor.mywellness.results.features.history.HistoryActivity
import com.solnotor.mywellness.results.findText
import com.solnotor.mywellness.results.iso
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.AppPreferences
import standin.ScreenBackend
import standin.ScreenBackend.Companion.waitUntil
import utils.DateUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // room for both history rows
class ResultsDetailWorkoutActivityTest {
    private val today = Date()
    /**
     * Every date in data is today's timestamp, so both sessions appear in the current month of the
     * history.
     */
    private val backend = ScreenBackend(data(iso(today)))

    @After fun stop() = backend.stop()

    /** As a user opens it: Activity history, then a tap on the session's row. */
    private fun open(name: String): ResultsDetailWorkoutActivity {
        // Building the history screen first means the detail screen gets the extras history really
        // passes; the returned screen has its content visible.
        val history = Robolectric.buildActivity(
            HistoryActivity::class.java, HistoryActivity.createIntent(RuntimeEnvironment.getApplication())
        ).setup().get()
        waitUntil { history.window.decorView.findText(name) != null }
        history.window.decorView.findText(name)!!.performClick()
        val intent = shadowOf(history).nextStartedActivity
        return Robolectric.buildActivity(ResultsDetailWorkoutActivity::class.java, intent).setup().get()
            .also { a -> waitUntil { a.findViewById<View>(R.id.content).visibility == View.VISIBLE } }
    }

    /**
     * The workout resource with idCr 7, used to delete behind the screen and to check deletion.
     */
    private fun workoutUrl() = URL(backend.server.baseUrl() + "/results/workouts/7")

    private fun text(a: ResultsDetailWorkoutActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun visible(a: ResultsDetailWorkoutActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun confirmDelete(a: ResultsDetailWorkoutActivity) {
        a.findViewById<View>(R.id.delete_button).performClick()
        // Idling the main looper lets the confirm dialog exist before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun bindsTheSessionSummaryRaceCardAndEfficacy() {
        val a = open("Strength A")
        // Partition days are compared, not instants, so only the bound date's day matters.
        assertEquals(DateUtils.toPartitionDate(today), DateUtils.toPartitionDate(a.logbookItem.date))
        assertEquals("Strength A", text(a, R.id.workout_name))
        val summary = a.findViewById<android.view.ViewGroup>(R.id.summary_container)
        // One row per doneSummary entry; index 1 is calories with its unit, index 2 the duration,
        // 2700 s shown as 45:00.
        assertEquals(3, summary.childCount)
        assertEquals("250 kcal", summary.getChildAt(1).findViewById<TextView>(R.id.summary_value).text.toString())
        assertEquals("45:00", summary.getChildAt(2).findViewById<TextView>(R.id.summary_value).text.toString())
        // The race position is the text of htmlValue without markup: "<b>3</b>" shows as 3.
        assertEquals("3", text(a, R.id.race_position))
        assertEquals("Good", text(a, R.id.intensity_level))
        assertEquals("75", text(a, R.id.intensity_value))
        assertTrue(visible(a, R.id.delete_button))
        assertFalse(visible(a, R.id.heart_rate_card))
    }

    @Test
    fun hrWorkoutShowsHeartRateChartsAndNoDelete() {
        val a = open("Cardio")
        waitUntil { visible(a, R.id.heart_rate_chart) }
        assertTrue(visible(a, R.id.heart_rate_card))
        assertFalse(visible(a, R.id.delete_button))
        assertEquals("Peak 125 bpm at 0:10", text(a, R.id.hr_info_box))
        // The chart lists Z1 (120 s) before Z2 (300 s), the reverse of the data order and the same
        // as ascending lower bounds.
        assertEquals(listOf(120L, 300L), a.findViewById<com.solnotor.mywellness.ui.chart.hr.bar.HRBarChartView>(R.id.hr_bar_chart).zones.map { it.duration })
    }

    @Test
    fun confirmedDeleteRemovesTheSessionAndCloses() {
        val a = open("Strength A")
        confirmDelete(a)
        waitUntil { a.isFinishing }
        // Result code 99 is the same one the session list passes back in the last test.
        assertEquals(99, shadowOf(a).resultCode)
        assertEquals("Workout deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(404, (workoutUrl().openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun failedDeleteShowsTheErrorDialog() {
        // Workout 7 is deleted on the server before the screen's own delete, so that delete fails.
        val a = open("Strength A")
        (workoutUrl().openConnection() as HttpURLConnection)
            .apply { requestMethod = "DELETE" }.responseCode
        confirmDelete(a)
        // The failure shows a dialog whose message begins with this text, and the screen stays
        // open.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("The workout could not") == true }
        assertFalse(a.isFinishing)
    }

    @Test
    fun scheduleNextOpensTheScheduleWithTheFacility() {
        // Selects facility f1, which the backend names "Downtown Club", so schedule-next passes it
        // in the facility extra.
        AppPreferences.setSelectedFacility(RuntimeEnvironment.getApplication(), "f1", null, false)
        val a = open("Strength A")
        a.findViewById<View>(R.id.schedule_next).performClick()
        // The start happens after the click is handled, so the test peeks until it appears and
        // then takes it.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ResultsScheduleNextActivity::class.java.name, next.component?.className)
        assertEquals("Downtown Club", (next.getSerializableExtra("args_facility") as ScheduleFacility).name)
    }

    @Test
    fun sessionListOpensForResultAndItsDeleteResultCloses() {
        val a = open("Cardio")
        a.findViewById<View>(R.id.show_more).performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(ResultsWorkoutSessionDetailsActivity::class.java.name, started.intent.component?.className)
        // The session list is started for result with request code 104 and delete_ex false;
        // delivering 99 back closes this screen with that code.
        assertEquals(104, started.requestCode)
        assertFalse(started.intent.getBooleanExtra("delete_ex", true))
        shadowOf(a).receiveResult(started.intent, 99, null)
        assertTrue(a.isFinishing)
        assertEquals(99, shadowOf(a).resultCode)
    }

    /** Two sessions on [date], each with its history entry (id = idCr). */
    private fun data(date: String) = """{"profile":{"id":"u1","measurementSystem":"Metric","facilityId":"f1"},
 "facilities":[{"id":"f1","name":"Downtown Club"}],
 "activities":[{"id":"7","name":"Strength A","type":"Workout","date":"$date"},
  {"id":"8","name":"Cardio","type":"HRWorkout","date":"$date"}],
 "workouts":[
  {"idCr":7,"date":"$date","startDate":"$date","name":"Strength A",
   "sessionType":"Program","trainingEfficacy":75,"trainingEfficacyType":"Good",
   "doneSummary":[{"type":"Move","label":"MOVE","value":320},{"type":"Calories","label":"Calories","unit":"kcal","value":250},
     {"type":"Duration","label":"Duration","value":2700}],
   "physicalActivities":[{"name":"10k","status":"Done","attributes":{"mwc_raceid":"r1"},
     "properties":[{"type":"RacePosition","label":"Position","htmlValue":"<b>3</b>"}]}]},
  {"idCr":8,"date":"$date","name":"Cardio","sessionType":"HRWorkout",
   "physicalActivities":[{"name":"Run","status":"Done"},{"name":"Bike","status":"Planned"}],
   "hr":{"points":[{"heartRate":100,"duration":10},{"heartRate":150,"duration":10},{"heartRate":null,"duration":10}],
     "zones":[{"name":"Z2","color":"#43A047","lowerBound":110,"upperBound":140,"duration":300},
       {"name":"Z1","color":"#1E88E5","lowerBound":90,"upperBound":110,"duration":120}]}}]}"""
}
