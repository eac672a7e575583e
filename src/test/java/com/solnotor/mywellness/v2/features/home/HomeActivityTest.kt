package com.solnotor.mywellness.v2.features.home

import android.widget.Button
import android.widget.LinearLayout
import com.solnotor.mywellness.myflex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPreferences
import standin.ScreenBackend

/**
 * Starts HomeActivity with a profile naming facility f1 in chain c1. It checks that both ids end
 * up in AppPreferences, that the first entry is a "Facility" button, and that tapping the second
 * entry starts an activity with EXTRA_AREA set to AREA_MOVEMENT.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val backend = ScreenBackend("""{"profile":{"id":"u1","facilityId":"f1","chainId":"c1"}}""")

    @After
    fun stop() = backend.stop()

    @Test
    fun launcherListsAreasSelectsProfileFacilityAndOpensAnArea() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The facility is stored only after the profile loads asynchronously, so the test waits
        // for it before asserting.
        ScreenBackend.waitUntil { AppPreferences.SELECTED_FACILITY_ID == "f1" }
        assertEquals("f1", AppPreferences.SELECTED_FACILITY_ID)
        assertEquals("c1", AppPreferences.SELECTED_FACILITY_CHAIN_ID)
        val rows = activity.findViewById<LinearLayout>(R.id.home_entries)
        assertEquals("Facility", (rows.getChildAt(0) as Button).text)
        rows.getChildAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity.AREA_MOVEMENT, next.getStringExtra(HomeActivity.EXTRA_AREA))
    }
}
