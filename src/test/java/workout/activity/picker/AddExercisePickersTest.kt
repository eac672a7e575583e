/*
 * Robolectric tests of AddExerciseActivity and its pickers against a seeded training backend.
 * open() sets the facility, passes a request JSON in the intent and launches. Small helpers read
 * the toolbar menu, the list inside the container, the row texts and the intents started. The
 * tests cover the category taps and the scan item, a paged search handed from the categories to
 * the recent fragment, routing a tapped result to the program detail or to a new exercise, and the
 * recent tab with its day-old cache.
 */
package workout.activity.picker

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cache.RecentActivitiesCache
import com.google.android.material.tabs.TabLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity
import com.solnotor.mywellness.v2.features.scan.ScanActivity
import com.solnotor.mywellness.workout.activity.add.AddExerciseActivity
import com.solnotor.mywellness.workout.activity.add.BodyPartCategoriesActivity
import com.solnotor.mywellness.workout.activity.add.EquipmentTypesByGroupActivity
import com.solnotor.mywellness.workout.activity.add.HandedScreen
import com.solnotor.mywellness.workout.activity.add.NewExerciseActivity
import com.solnotor.mywellness.workout.activity.add.StretchingCategoriesActivity
import detail.ActivityDetailFragment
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
import preferences.AppPreferences
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class AddExercisePickersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The seed has fifteen "Row" activities in facility f1, one "Row" in f2 and "Bike". A "row"
     * search therefore fills a first page of 10 and a scroll should add the other 5 from f1, for
     * 15, without the f2 one. "Row 2" is the only program activity.
     */
    private val backend = ScreenBackend(
        """{"training":{"recent":[{"id":"t","name":"Treadmill"}],"program":{"id":"p","activities":[{"id":"a2","name":"Row 2"}]},
        "activities":[${(1..15).joinToString(",") { """{"id":"a$it","name":"Row $it","facilityId":"f1"}""" }},
        {"id":"x","name":"Row elsewhere","facilityId":"f2"},{"id":"b","name":"Bike","facilityId":"f1"}]}}"""
    )

    @After fun stop() = backend.stop()

    private fun open(request: String = "{}"): AddExerciseActivity {
        AppPreferences.facilityId = "f1"
        val intent = Intent(app, AddExerciseActivity::class.java).putExtra(AddExerciseActivity.ARGS_REQUEST, request)
        // waitUntil with a condition that is already true still runs one looper pass, letting work
        // posted during setup run.
        return Robolectric.buildActivity(AddExerciseActivity::class.java, intent).setup().get().also { ScreenBackend.waitUntil { true } }
    }

    private fun AddExerciseActivity.list() = findViewById<View>(R.id.container).findViewById<RecyclerView>(R.id.list)
    private fun AddExerciseActivity.menu() = findViewById<Toolbar>(R.id.toolbar).menu
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView as TextView
    private fun RecyclerView.name(position: Int) = row(position).text.toString()
    private fun AddExerciseActivity.started() = shadowOf(this).nextStartedActivity

    /** Types [query] into the categories' search, which hands it to the recent fragment; waits for page one. */
    private fun searchFromCategories(screen: AddExerciseActivity, query: String) {
        // The action view is expanded before the query is set, and false sets the text without
        // submitting it. The search then waits for a full first page of 10.
        screen.menu().findItem(R.id.search).let { it.expandActionView(); (it.actionView as SearchView).setQuery(query, false) }
        ScreenBackend.waitUntil { screen.list().adapter?.itemCount == 10 }
    }

    @Test fun aCategoryTapOpensItsPickerWithTheRequest() {
        // The first three rows should open the three pickers in order. Each is handed a JSON that
        // keeps the request's activityId and adds isScanDisabled false.
        val screen = open("""{"activityId":"kept"}""")
        listOf(EquipmentTypesByGroupActivity::class.java, BodyPartCategoriesActivity::class.java, StretchingCategoriesActivity::class.java)
            .forEachIndexed { row, picker ->
                screen.list().row(row).performClick()
                val started = screen.started()
                assertEquals(picker.name, started.component!!.className)
                assertTrue(started.getStringExtra(HandedScreen.ARGS_HANDED)!!.contains("""{"isScanDisabled":false,"activityId":"kept"}"""))
            }
        shadowOf(screen).clickMenuItem(R.id.scan_qr)
        assertEquals(ScanActivity::class.java.name, screen.started().component!!.className)
        // A request with isScanDisabled true hides the scan item.
        assertFalse(open("""{"isScanDisabled":true}""").menu().findItem(R.id.scan_qr).isVisible)
    }

    @Test fun aSearchAppendsTheNextPageOnScroll() {
        val screen = open()
        searchFromCategories(screen, "row")
        assertNull(screen.getInitialQuery())
        assertEquals("Row 1", screen.list().name(0))
        // A large scroll reaches the list's end to load the next page.
        screen.list().scrollBy(0, 5000)
        ScreenBackend.waitUntil { screen.list().adapter!!.itemCount > 10 }
        // The sleep and the extra looper pass let any further page arrive, so the count of 15 also
        // shows that nothing was appended twice.
        Thread.sleep(200)
        ScreenBackend.waitUntil { true }
        assertEquals(15, screen.list().adapter!!.itemCount)
    }

    @Test fun aTapOpensTheProgramsDetailElseANewExercise() {
        val screen = open()
        searchFromCategories(screen, "row")
        val fragment = screen.supportFragmentManager.fragments.single { it is RecentPhysicalActivitiesFragment }
        // Reads the fragment's private "page" field by reflection and waits until it is set, so
        // the taps below act on loaded results.
        val page = RecentPhysicalActivitiesFragment::class.java.getDeclaredField("page").apply { isAccessible = true }
        ScreenBackend.waitUntil { page.get(fragment) != null }

        // Row 1 is "Row 2", which is in the program, so it is expected to open
        // ActivityDetailFragment. Row 0 is "Row 1", which is not in the program, so it should
        // start NewExerciseActivity with activityId "a1".
        screen.list().row(1).performClick()
        ScreenBackend.waitUntil { true }
        val detail = screen.supportFragmentManager.fragments.single { it is ActivityDetailFragment }
        assertEquals("Row 2\n#1", (detail.view as TextView).text.toString())

        screen.list().row(0).performClick()
        val started = screen.started()
        assertEquals(NewExerciseActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra(HandedScreen.ARGS_HANDED)!!.contains(""""activityId":"a1""""))
    }

    @Test fun theRecentTabShowsTheBackendsListThenDropsADayOldCacheAfterShowingIt() {
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(1)!!.select()
        // The recent tab is expected to show the backend's single entry and to write it to
        // RecentActivitiesCache.
        ScreenBackend.waitUntil { screen.list().adapter?.itemCount == 1 }
        assertEquals("Treadmill", screen.list().name(0))
        assertEquals("Treadmill", RecentActivitiesCache.read(app)!!.first.single().name)

        // 25 × 3,600,000 ms saves the cache 25 hours in the past, more than a day. After leaving
        // and reselecting the tab, the old entry should still be shown and the cache then found
        // empty.
        RecentActivitiesCache.save(app, listOf(PhysicalActivity("o", "Old bike")), System.currentTimeMillis() - 25 * 3_600_000L)
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(1)!!.select()
        ScreenBackend.waitUntil { screen.list().adapter?.itemCount == 1 && screen.list().name(0) == "Old bike" }
        assertNull(RecentActivitiesCache.read(app))
    }
}
