package standin

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in backend for one test, with the app pointed at it. */
class ScreenBackend(json: String) {
    val server = BackendServer.start(0, json).also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }

    fun stop() = server.stop()

    companion object {
        /** Runs the main looper until [done] holds (background work lands in between), for up to 30 s. */
        fun waitUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                if (done()) return
                Thread.sleep(10)
            }
            fail("timed out")
        }

        /** Lets answers that change nothing arrive: runs the main looper for 300 ms of real time. */
        fun settle() = (System.currentTimeMillis() + 300).let { end -> waitUntil { System.currentTimeMillis() >= end } }
    }
}
