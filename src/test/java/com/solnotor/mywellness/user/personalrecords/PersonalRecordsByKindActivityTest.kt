/*
 * Robolectric tests of the screen listing personal records of one kind. The backend holds two
 * Distance records and one Weight record; the screen started for Distance must list only Run and
 * Row in backend order, show the value at the start of the second line, hide the loading view and
 * clear a posted challenges notification. Without a kind in its intent the screen finishes at
 * once.
 */
package com.solnotor.mywellness.user.personalrecords

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.challenges.model.RecordKind
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class PersonalRecordsByKindActivityTest {
    private val backend = ScreenBackend(
        """{"records":[{"kind":"Distance","name":"Run","value":"12 km","date":"2024-05-02T08:00:00Z"},
        {"kind":"Weight","name":"Bench press","value":"80 kg"},{"kind":"Distance","name":"Row","value":"5 km"}]}"""
    )

    @After fun stop() = backend.stop()

    @Test fun listsTheRecordsOfItsKindAndClearsChallengeNotifications() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification in the challenges group with id "c1".hashCode(), posted so the test can
        // see the screen clear it.
        notifications.notify("c1".hashCode(), Notification.Builder(app, "challenges").setGroup("challenges")
            .setSmallIcon(android.R.drawable.star_on).build())
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Started from a plain activity so the intent start builds can be taken from
        // nextStartedActivity and given to the screen.
        PersonalRecordsByKindActivity.start(from, RecordKind.Distance)

        val screen = Robolectric.buildActivity(PersonalRecordsByKindActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        ScreenBackend.waitUntil { list.childCount == 2 }

        assertEquals(listOf("Run", "Row"), (0..1).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() })
        // Only the start of the second line is fixed: the value followed by " · ".
        assertTrue(list.getChildAt(0).findViewById<TextView>(android.R.id.text2).text.startsWith("12 km · "))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading).visibility)
        assertEquals(0, notifications.activeNotifications.size)
    }

    @Test fun closesWithoutAKind() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalRecordsByKindActivity::class.java)
        assertTrue(Robolectric.buildActivity(PersonalRecordsByKindActivity::class.java, intent).setup().get().isFinishing)
    }
}
