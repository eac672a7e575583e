/*
 * Drives ClassRatingActivity against a ScreenBackend seeded with two classes from yesterday, where
 * only ev1 has a matching exercise, and checks the three outcomes of sending a rating. These are a
 * success screen, a toast that finishes the screen when the class was not taken, and an error
 * state when the event is unknown. Each test opens the screen through rate, waits with
 * ScreenBackend.waitUntil for the asynchronous result, then reads back what the backend stored
 * through rated. The backend starts with each test instance and is stopped after each test.
 */
package com.solnotor.mywellness.v2.features.classes.rating

import android.app.Activity
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.features.classes.at
import com.solnotor.mywellness.v2.features.classes.iso
import com.solnotor.mywellness.v2.features.classes.startBackend
import com.solnotor.mywellness.v2.features.classes.texts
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
import org.robolectric.shadows.ShadowToast
import standin.ScreenBackend
import utils.DateUtils
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RatingCallbackTest {
    /**
     * The exercise's mwc_calendareventid metadata ties it to ev1 alone, so ev2 is a class not
     * taken; ev9, used in the failure test, is not seeded at all.
     */
    private val backend = startBackend(
        """{"profile": {"id": "u1"},
            "calendarEvents": [{"id": "ev1", "name": "Yoga", "date": "${iso(-1, 10)}"}, {"id": "ev2", "name": "Zumba", "date": "${iso(-1, 12)}"}],
            "exercises": [{"id": "x1", "date": "${iso(-1, 10)}", "metadata": {"mwc_calendareventid": "ev1"}}]}"""
    )
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Partition day of yesterday at 10, the same day the events were seeded on, sent as the day
     * query in rated so the lookup hits the stored rating.
     */
    private val day = DateUtils.toPartitionDate(at(-1, 10))

    @After
    fun stop() = backend.stop()

    /**
     * Sets four stars and presses send straight after setup, so every test starts with the rating
     * request already in flight.
     */
    private fun rate(id: String, name: String) = Robolectric.buildActivity(
        ClassRatingActivity::class.java, ClassRatingActivity.newIntent(app, CalendarEvent(id, name, date = at(-1, 10)))
    ).setup().get().apply {
        binding.ratingBar.rating = 4f
        binding.sendButton.performClick()
    }

    /**
     * Returns the raw response body of the backend's rating lookup; the tests compare it with
     * "true" for a stored rating and "false" for none.
     */
    private fun rated(id: String) = URL(backend.server.baseUrl() + "/calendar/events/$id/rating?day=$day").readText()

    @Test
    fun ratingAClassTakenShowsTheSuccessScreen() {
        val activity = rate("ev1", "Yoga")
        ScreenBackend.waitUntil { activity.binding.successView.isShown }
        assertEquals(app.getString(R.string.class_rating_success, "Yoga"), activity.binding.successText.text)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertFalse(activity.isFinishing)
        assertEquals("true", rated("ev1"))
    }

    @Test
    fun ratingAClassNotTakenToastsAndFinishesWithTheEvent() {
        val activity = rate("ev2", "Zumba")
        ScreenBackend.waitUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.class_rating_not_participated), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        assertEquals("ev2", (shadowOf(activity).resultIntent.getSerializableExtra("event") as CalendarEvent).id)
        assertEquals("false", rated("ev2"))
    }

    @Test
    fun aFailedRatingShowsTheErrorStateAndAToast() {
        // ev9 is unknown to the backend, so the rating request fails and the screen must fall back
        // to its error state.
        val activity = rate("ev9", "Gone")
        val error = app.getString(R.string.common_generic_error)
        ScreenBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        assertFalse(activity.binding.ratingForm.isShown)
        assertTrue(activity.binding.stateView.texts().contains(error))
        assertFalse(activity.isFinishing)
    }
}
