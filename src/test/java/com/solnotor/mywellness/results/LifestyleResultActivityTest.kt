/*
 * Robolectric tests of the lifestyle-activity result screen, opened for an id and a day, against a
 * backend with one Lifestyle activity a1 today carrying a duration and a calorie property. One
 * test checks one row per property with formatted values; the other checks that an unknown id, or
 * the right id on a day without it, ends in the error state with the content hidden.
 */
package com.solnotor.mywellness.results

import android.view.View
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.LifestyleResultActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ScreenBackend
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LifestyleResultActivityTest {
    private val date = Date()
    private val backend = ScreenBackend(
        """{"profile": {"id": "u1", "measurementSystem": "Metric"},
            "activities": [{"id": "a1", "name": "Evening walk", "type": "Lifestyle", "imageUrl": "",
              "date": "${iso(date)}", "physicalProperties": [
                {"type": "Duration", "label": "Duration", "value": 1830},
                {"type": "Calories", "label": "Calories", "value": 140, "unit": "kcal"}]}]}"""
    )

    @After
    fun stop() = backend.stop()

    private fun open(id: String, day: Date) = Robolectric.buildActivity(
        LifestyleResultActivity::class.java,
        LifestyleResultActivity.createIntent(RuntimeEnvironment.getApplication(), id, day)
    ).setup().get()

    @Test
    fun showsTheDaysActivityWithOneRowPerProperty() {
        val activity = open("a1", date)
        val rows = activity.findViewById<android.view.ViewGroup>(R.id.properties_container)
        // Rows are added once the data arrives, so the test waits on their count.
        ScreenBackend.waitUntil { rows.childCount == 2 }
        assertEquals("Evening walk", activity.findViewById<TextView>(R.id.title_text).text.toString())
        // 1830 s is 30 min 30 s, shown as "30:30"; calories join value and unit.
        assertEquals(listOf("Duration", "30:30", "Calories", "140 kcal"), rows.texts())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view).visibility)
    }

    @Test
    fun unknownIdOrNoActivityThatDayShowsTheErrorState() {
        // Three days of milliseconds back from today, a day on which a1 does not exist.
        for ((id, day) in listOf("nope" to date, "a1" to Date(date.time - 3 * 86_400_000L))) {
            val activity = open(id, day)
            ScreenBackend.waitUntil { activity.findViewById<View>(R.id.base_state_message)?.isShown == true }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.container).visibility)
        }
    }
}
