/*
 * Shared executors: a pool of three daemon background threads, and one that posts tasks to the
 * main looper.
 */
package loading

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    private val background = Executors.newFixedThreadPool(3) { Thread(it).apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic fun background(): Executor = background
    @JvmStatic fun mainThread() = Executor { main.post(it) }
}
