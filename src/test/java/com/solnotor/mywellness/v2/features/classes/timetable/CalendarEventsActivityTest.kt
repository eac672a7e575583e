package com.solnotor.mywellness.v2.features.classes.timetable

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.mywellness.v2.features.classes.iso
import com.solnotor.mywellness.v2.features.classes.rating.ClassRatingActivity
import com.solnotor.mywellness.v2.features.classes.startBackend
import com.solnotor.mywellness.v2.features.classes.texts
import com.solnotor.mywellness.v2.features.shared.widget.BadgeIcon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.AppPreferences
import standin.ScreenBackend
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Exercises the class timetable against a backend with two facilities: f1 allows 2 days back and 3
 * ahead, and f2 has maxBeforeDays 0 and no maxAfterDays. open writes the selected facility into
 * AppPreferences before building the activity, so the screen picks up that facility when it loads.
 * Extension helpers find class rows by a text suffix of two spaces plus the name, find filter
 * checkboxes by label, and read the count drawn on the filter menu item's badge. The tests cover
 * the day tabs, handing a past class to its rating, applying and saving a filter, how the badge
 * counts, and the day range of a facility without limits.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarEventsActivityTest {
    /**
     * Builds one event's JSON with endDate one hour after date; category and trainer default to
     * empty strings.
     */
    private fun event(id: String, name: String, days: Int, hour: Int, category: String = "", trainer: String = "") =
        """{"id": "$id", "name": "$name", "facilityId": "f1", "date": "${iso(days, hour)}", "endDate": "${iso(days, hour + 1)}",
            "category": "$category", "trainer": "$trainer"}"""

    private val backend = startBackend(
        """{"profile": {"id": "u1"},
            "facilities": [{"id": "f1", "maxBeforeDays": 2, "maxAfterDays": 3}, {"id": "f2", "maxBeforeDays": 0}],
            "calendarEvents": [${event("e1", "Yoga", 0, 18, "Mind", "Anna")}, ${event("e2", "Spinning", 0, 9, "Cycle", "Bob")},
                {"id": "e3", "name": "Pilates", "facilityId": "f2", "date": "${iso(0, 10)}"}, ${event("e4", "Zumba", -1, 10)}]}"""
    )
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    private fun open(facility: String = "f1"): CalendarEventsActivity {
        AppPreferences.setSelectedFacility(app, facility, "c1", false)
        return Robolectric.buildActivity(CalendarEventsActivity::class.java, CalendarEventsActivity.newIntent(app, "Classes"))
            .setup().get()
    }

    private val CalendarEventsActivity.tabs get() = findViewById<TabLayout>(R.id.tabs)
    /**
     * Searches the whole window, so a name matches in any shown row whose text ends with two
     * spaces and the name, whatever precedes it.
     */
    private fun CalendarEventsActivity.shows(name: String) = window.decorView.texts().any { it.endsWith("  $name") }
    /**
     * Gives null when the filter-count item is hidden, otherwise the text of the BadgeIcon.Badge
     * drawable on its ImageView.
     */
    private fun CalendarEventsActivity.badge() =
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_classes_filter_count).takeIf { it.isVisible }
            ?.let { ((it.actionView as ImageView).drawable as BadgeIcon.Badge).text }

    /**
     * Depth-first search that returns the first TextView whose text ends with two spaces and the
     * name, or null.
     */
    private fun View.row(name: String): TextView? = when {
        this is TextView && text.endsWith("  $name") -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).row(name) }
        else -> null
    }

    private fun View.checkBox(label: String): CheckBox? = when {
        this is CheckBox && text == label -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).checkBox(label) }
        else -> null
    }

    @Test
    fun timetableShowsTheFacilityDaysWithTodaySelectedAndAPastClassOpensItsRating() {
        val activity = open()
        // f1 gives 2 days back, today and 3 ahead, which makes 6 tabs with today at index 2.
        ScreenBackend.waitUntil { activity.tabs.tabCount == 6 }
        assertEquals(2, activity.tabs.selectedTabPosition)
        val today = SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault()).format(Date())
        // The expected title is the day and date with only the first letter upper-case and the
        // rest lower-case.
        assertEquals(today.take(1).uppercase() + today.drop(1).lowercase(), activity.findViewById<TextView>(R.id.date_title).text)
        assertEquals("Classes", activity.supportActionBar?.title)
        ScreenBackend.waitUntil { activity.shows("Yoga") && activity.shows("Spinning") }
        assertFalse(activity.shows("Pilates"))

        // Clicking the row's parent, not the text itself, must start ClassRatingActivity for a
        // result with REQUEST_RATING.
        ScreenBackend.waitUntil { activity.shows("Zumba") }
        (activity.window.decorView.row("Zumba")!!.parent as View).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CalendarEventsFragment.REQUEST_RATING, started.requestCode)
        assertEquals(ClassRatingActivity::class.java.name, started.intent.component?.className)
    }

    @Test
    fun filterDialogAppliesAndSavesAFilterThatSetsTheBadgeAndListsOnlyMatchingClasses() {
        val activity = open()
        ScreenBackend.waitUntil { activity.shows("Spinning") }
        shadowOf(activity).clickMenuItem(R.id.action_classes_filter)
        // Idles the main looper so the dialog opened from the menu item exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        for (label in listOf("Mind", "Anna")) dialog.window!!.decorView.checkBox(label)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenBackend.waitUntil { !activity.shows("Spinning") && activity.shows("Yoga") }
        // Two checked criteria, category Mind and trainer Anna, make the badge read 2, and the
        // action bar title switches to "My club".
        assertEquals("2", activity.badge())
        assertEquals("My club", activity.supportActionBar?.title)

        // A fresh activity shows the same badge without touching the dialog, which proves the
        // filter was saved.
        val again = open()
        ScreenBackend.waitUntil { again.badge() == "2" }
    }

    @Test
    fun badgeCountsEachCriterionAndTheVirtualTypeOnceAndFacilitiesOnlyForAChain() {
        // The list arguments hold two, one, zero, one and two entries, and the virtual type is
        // set; the test expects 2 + 1 + 0 + 1 plus 1 for the virtual type, making 5, while the two
        // facilities are left out.
        val filter = CalendarEventFilter(
            "Mine", listOf("Mind", "Cycle"), listOf("Anna"), emptyList(), listOf("Room 1"), listOf("f1", "f2"),
            CalendarEventFilter.VirtualType.Virtual
        )
        val activity = open()
        ScreenBackend.waitUntil { activity.tabs.tabCount == 6 }
        activity.onFilterApplied(filter)
        assertEquals("5", activity.badge())
        // The last argument true marks the selection as a chain, so reapplying the same filter
        // adds the two facilities: 5 + 2 = 7.
        AppPreferences.setSelectedFacility(app, "f1", "c1", true)
        activity.onFilterApplied(filter)
        assertEquals("7", activity.badge())
        // A filter with only a name has no criteria, which hides the badge and restores the
        // "Classes" title.
        activity.onFilterApplied(CalendarEventFilter("Mine"))
        assertNull(activity.badge())
        assertTrue(activity.supportActionBar?.title == "Classes")
    }

    @Test
    fun facilityWithoutDayLimitsShowsSevenDaysBackAndFourteenAhead() {
        val activity = open("f2")
        ScreenBackend.waitUntil { activity.tabs.tabCount > 0 }
        // 7 days back, today and 14 ahead make 22 tabs, with today at index 7.
        assertEquals(22, activity.tabs.tabCount)
        assertEquals(7, activity.tabs.selectedTabPosition)
    }
}
