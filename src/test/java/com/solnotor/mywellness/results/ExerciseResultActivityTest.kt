/*
 * Robolectric tests of the exercise-result screen against a ScreenBackend seeded with three
 * results on today's date: classes c1 and c2 tied to calendar events ev1 and ev2, and x1 with no
 * category but tied to ev1. Each test opens the screen for one id, drives its menu, dialog or
 * rating sheet, and checks the outcome on screen and by querying the backend's HTTP server
 * directly. Only ev2 has a stored rating from u1 for today's partition day, which is what
 * separates c1 from c2 in the rate-button test.
 */
package com.solnotor.mywellness.results

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.myflex.results.R as ResultsR
import com.solnotor.mywellness.results.features.activity.classes.ExerciseResultActivity
import events.EventBus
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
import standin.ScreenBackend
import utils.DateUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ExerciseResultActivityTest {
    private val date = Date()
    /**
     * The partition form of date; the same value keys the seeded rating and the day query
     * parameter, so both refer to one day.
     */
    private val day = DateUtils.toPartitionDate(date)
    /**
     * A null category or event becomes a bare JSON null, otherwise a quoted string, e.g.
     * result("x1", null, "ev1") gives "category": null and "mwc_calendareventid": "ev1". The id is
     * also the activityId and suffixes the name, giving the title "Spinning c1".
     */
    private fun result(id: String, category: String?, event: String?) =
        """{"id": "$id", "activityId": "$id", "name": "Spinning $id", "date": "${iso(date)}", "category": ${category?.let { "\"$it\"" }},
            "metadata": {"mwc_calendareventid": ${event?.let { "\"$it\"" }}}, "physicalProperties": [{"type": "Calories", "label": "Calories", "value": 300}]}"""
    private val backend = ScreenBackend(
        """{"profile": {"id": "u1"}, "exercises": [${result("c1", "Class", "ev1")}, ${result("c2", "Class", "ev2")},
              ${result("x1", null, "ev1")}],
            "calendarEvents": [{"id": "ev1", "name": "Spinning", "date": "${iso(date)}"}, {"id": "ev2", "name": "Yoga", "date": "${iso(date)}"}],
            "ratings": [{"eventId": "ev2", "day": $day, "userId": "u1", "rating": 5}]}"""
    )

    @After
    fun stop() = backend.stop()

    /**
     * Blocks until the container is shown, so callers start from the loaded result rather than
     * from the loading state.
     */
    private fun open(id: String) = Robolectric.buildActivity(
        ExerciseResultActivity::class.java,
        ExerciseResultActivity.createIntent(RuntimeEnvironment.getApplication(), id, date)
    ).setup().get().also { activity ->
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.container).isShown }
    }

    /**
     * A plain GET returning only the HTTP status, used to check that a result is gone after
     * deletion.
     */
    private fun status(path: String) = (URL(backend.server.baseUrl() + path).openConnection() as HttpURLConnection).responseCode

    @Test
    fun deleteConfirmedRemovesTheResultAndClosesWithOk() {
        // Subscribing before the screen opens catches the notice posted on delete; the assertion
        // below expects its value to be the results topic.
        val changes = EventBus.subscribe(javaClass, arrayOf("com.solnotor.mywellness.results"))
        val activity = open("c1")
        assertEquals("Spinning c1", activity.findViewById<android.widget.TextView>(R.id.title).text.toString())
        shadowOf(activity).clickMenuItem(ResultsR.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenBackend.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("com.solnotor.mywellness.results", changes.value)
        assertEquals(404, status("/results/exercises/c1?day=$day"))
        EventBus.unsubscribe(javaClass)
    }

    @Test
    fun deletingAResultAlreadyGoneShowsTheGenericErrorAndStays() {
        val activity = open("c1")
        // Deletes c1 on the server while the screen still shows it, so the screen's own delete
        // then fails.
        assertEquals(200, (URL(backend.server.baseUrl() + "/results/exercises/c1").openConnection() as HttpURLConnection)
            .apply { requestMethod = "DELETE" }.responseCode)
        shadowOf(activity).clickMenuItem(ResultsR.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast comes after the failing request, so the test waits for any toast before
        // comparing its text.
        ScreenBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.common_generic_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rateButtonOnlyForAnUnratedClassAndRatingHidesIt() {
        // ev2, the event of c2, is already rated, and x1 has no category, so neither offers
        // rating; settle lets pending loads finish so a button that would appear late is not
        // missed.
        for (id in listOf("c2", "x1")) {
            val other = open(id)
            ScreenBackend.settle()
            assertFalse(id, other.findViewById<View>(R.id.button_rate).isShown)
        }
        // c1 is a class whose event ev1 has no rating yet, so it is the one that offers the rate
        // button.
        val activity = open("c1")
        val rate = activity.findViewById<View>(R.id.button_rate)
        ScreenBackend.waitUntil { rate.isShown }
        rate.performClick()
        ScreenBackend.waitUntil { activity.supportFragmentManager.findFragmentByTag("RatingBottomSheetDialogFragment") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("RatingBottomSheetDialogFragment") as DialogFragment
        ScreenBackend.waitUntil { sheet.view != null }
        // The sheet's widgets are found by type, not by id: the first RatingBar and the first
        // Button in its view tree.
        sheet.requireView().find(RatingBar::class.java)!!.rating = 4f
        sheet.requireView().find(Button::class.java)!!.performClick()
        ScreenBackend.waitUntil { !rate.isShown }
        assertTrue(activity.window.decorView.texts().contains(activity.getString(R.string.feedback_sent)))
        // The backend now reports ev1 as rated for that day.
        assertEquals("true", URL(backend.server.baseUrl() + "/calendar/events/ev1/rating?day=$day").readText())
    }

    /**
     * Depth-first search returning this view, or else the first descendant in child-index order
     * that is an instance of type; null if none matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }
}
