package com.solnotor.mywellness.v2.features.notifications.background

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sends PushReceiver.ACTION broadcasts carrying a message, a title and a JSON data extra, then
 * inspects what the NotificationManager posted. The tests check that a Coaches push posts a
 * notification opening CoachesActivity flagged with fromPushNotification, and that nothing is
 * posted while an activity is resumed. They also check that NotificationTopicFactory returns false
 * and posts nothing for an unknown or missing MacroTopic.
 */
@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun push(data: String) {
        app.sendBroadcast(
            Intent(PushReceiver.ACTION).setPackage(app.packageName)
                .putExtra("message", "Anna sent you a message").putExtra("title", "Coach").putExtra("data", data)
        )
        // Idles the main looper so the broadcast is delivered before posted() reads the
        // notifications.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun coachesPushPostsNotificationOpeningCoaches() {
        push("""{"MacroTopic":"Coaches","Topic":"NewMessage"}""")
        val notification = posted().single()
        assertEquals("Anna sent you a message", notification.extras.getString("android.text"))
        // The content intent must name CoachesActivity and carry fromPushNotification true.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.solnotor.mywellness.v2.features.coach.CoachesActivity", intent.component?.className)
        assertTrue(intent.getBooleanExtra("fromPushNotification", false))
    }

    @Test
    fun nothingIsPostedWhileAnActivityIsResumed() {
        // While this activity is resumed the push posts nothing; after pause the same push posts
        // exactly one notification.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        push("""{"MacroTopic":"Coaches"}""")
        assertTrue(posted().isEmpty())
        activity.pause()
        push("""{"MacroTopic":"Coaches"}""")
        assertEquals(1, posted().size)
    }

    @Test
    fun unknownOrEmptyMacroTopicPostsNothing() {
        // Lower-case "coaches" is not matched, so the topic check here is case-sensitive.
        assertFalse(NotificationTopicFactory.handleNotification(app, "m", JSONObject("""{"MacroTopic":"coaches"}"""), false, null))
        assertFalse(NotificationTopicFactory.handleNotification(app, "m", JSONObject(), false, null))
        assertTrue(posted().isEmpty())
    }
}
