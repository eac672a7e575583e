package work

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.serte.backgroundfetch.StatusType
import config.ApiConfig
import loading.AppExecutors
import network.RequestExecutor

/**
 * Runs the challenge screens' requests off the main thread and hands each result to its callback on the
 * main thread. While paused (the screen is in the background) results wait and are handed over on resume.
 */
class ChallengeWorkHelper(context: Context) {
    private val executor = RequestExecutor(context.applicationContext, ApiConfig.DEFAULT)
    private val main = Handler(Looper.getMainLooper())
    private val waiting = mutableListOf<() -> Unit>()
    private var paused = false

    fun execute(request: WorkRequest, callback: (WorkResult) -> Unit) {
        AppExecutors.background().execute {
            val result = try {
                WorkResult(request.tag, request.run(executor), WorkStatus(StatusType.NO_ERRORS))
            } catch (e: Exception) {
                WorkResult(request.tag, null, WorkStatus(StatusType.ERROR, e.message))
            }
            main.post { if (paused) waiting.add { callback(result) } else callback(result) }
        }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        waiting.toList().also { waiting.clear() }.forEach { it() }
    }
}

/** A request for [ChallengeWorkHelper]: [run] does the HTTP work and returns the result's data. */
abstract class WorkRequest {
    val tag: String get() = javaClass.simpleName

    abstract fun run(executor: RequestExecutor): Any?
}

class WorkResult(val tag: String, val data: Any?, val status: WorkStatus)

class WorkStatus(val type: StatusType, val message: String? = null)
