/*
 * Robolectric tests of the sync service and its adapter. The first follows the service lifecycle:
 * create puts it in the foreground with a "Syncing" notification, binding with the sync-adapter
 * action returns a binder, and destroy stops the foreground and removes the notification. The
 * second runs the adapter against a backend and again after the backend is stopped.
 */
package com.solnotor.mywellness.sync

import android.app.Notification
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.MyWellnessSyncAdapter
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class MyWellnessSyncServiceTest {

    @Test
    fun boundServiceShowsItsNotificationHandsOutTheAdapterAndRemovesIt() {
        val controller = Robolectric.buildService(MyWellnessSyncService::class.java).create()
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Syncing", notification.extras.getString(Notification.EXTRA_TITLE))
        // The action string the platform uses to bind sync adapters.
        assertNotNull(controller.get().onBind(Intent("android.content.SyncAdapter")))
        controller.destroy()
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        assertTrue(shadowOf(controller.get()).notificationShouldRemoved)
    }

    @Test
    fun syncRefreshesTheStoredProfile() {
        val app = RuntimeEnvironment.getApplication()
        val backend = ScreenBackend("""{"profile":{"id":"u9","measurementSystem":"Imperial"}}""")
        val result = SyncResult()
        // The first sync reaches the backend and stores profile u9.
        MyWellnessSyncAdapter(app, true).onPerformSync(null, Bundle(), "com.solnotor.mywellness.myflex.sync", null, result)
        assertEquals("u9", UserStorage(app).get()?.id)
        backend.stop()
        // The same SyncResult is reused, so its stats add up; exactly one I/O exception after the
        // second run means the first counted none.
        MyWellnessSyncAdapter(app, true).onPerformSync(null, Bundle(), "com.solnotor.mywellness.myflex.sync", null, result)
        assertEquals(1L, result.stats.numIoExceptions)
    }
}
