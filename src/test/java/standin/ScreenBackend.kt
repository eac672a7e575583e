package standin

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in backend for one test, with the app pointed at it. */
class ScreenBackend(json: String) {
    private val server = BackendServer.start(0, json).also { System.setProperty("mywellness.api.baseUrl", it.baseUrl()) }

    fun stop() = server.stop()

    companion object {
        /** Runs the main looper until [done] holds (background work lands in between). */
        fun waitUntil(done: () -> Boolean) {
            repeat(300) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                if (done()) return
                Thread.sleep(10)
            }
            fail("timed out")
        }
    }
}
