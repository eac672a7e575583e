package com.solnotor.mywellness.v2.features.home

import android.os.Looper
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
import standin.BackendServer

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val server = BackendServer.start(0, """{"profile":{"id":"u1","facilityId":"f1","chainId":"c1"}}""")
        .also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }

    @After
    fun stop() = server.stop()

    @Test
    fun launcherListsAreasSelectsProfileFacilityAndOpensAnArea() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        repeat(400) {
            if (AppPreferences.SELECTED_FACILITY_ID == "f1") return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals("f1", AppPreferences.SELECTED_FACILITY_ID)
        assertEquals("c1", AppPreferences.SELECTED_FACILITY_CHAIN_ID)
        val rows = activity.findViewById<LinearLayout>(R.id.home_entries)
        assertEquals("Facility", (rows.getChildAt(0) as Button).text)
        rows.getChildAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity.AREA_MOVEMENT, next.getStringExtra(HomeActivity.EXTRA_AREA))
    }
}
