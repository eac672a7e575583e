package asyncop

import android.content.Context
import android.os.Bundle
import config.ApiConfig
import loading.AppExecutors
import network.RequestExecutor
import java.io.IOException
import java.net.URLEncoder

/**
 * Runs named operations off the main thread and hands each result bundle to [listener] on the main thread.
 * Starting an operation that is still running cancels the earlier run (only the latest answer counts).
 * Results that arrive while paused wait for [resume]; [saveState] keeps the unfinished ones, and a controller
 * made from that state runs them again. A failed run is reported as cancelled.
 */
class AsyncOperationController(context: Context, savedState: Bundle?, private val listener: AsyncOperationListener) {
    private class Run(val code: Int, val id: String, val params: Bundle) {
        var result: Bundle? = null
    }

    private val executor = RequestExecutor(context, ApiConfig.DEFAULT)
    private val runs = LinkedHashMap<String, Run>()
    private var paused = true
    private var lastCode = 0

    init {
        savedState?.getBundle(STATE)?.let { state -> state.keySet().forEach { start(it, state.getBundle(it)!!) } }
    }

    fun start(operationId: String, params: Bundle) {
        cancel(operationId)
        val run = Run(++lastCode, operationId, params)
        runs[operationId] = run
        AppExecutors.background().execute {
            val result = try {
                execute(operationId, params)
            } catch (e: IOException) {
                null
            }
            AppExecutors.mainThread().execute {
                if (runs[operationId] !== run) return@execute
                if (result == null) cancel(run) else run.result = result
                if (!paused) resume()
            }
        }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        runs.values.filter { it.result != null }.forEach {
            runs.remove(it.id)
            listener.onAsyncOperationResult(it.code, it.id, it.params, it.result!!)
        }
    }

    fun saveState(outState: Bundle) =
        outState.putBundle(STATE, Bundle().apply { runs.values.forEach { putBundle(it.id, it.params) } })

    /** Drops the run of [operationId], if any: its result is never delivered. */
    fun cancel(operationId: String) {
        runs[operationId]?.let { cancel(it) }
    }

    private fun cancel(run: Run) {
        runs.remove(run.id)
        listener.onAsyncOperationCancelled(run.code, run.id)
    }

    private fun execute(operationId: String, params: Bundle): Bundle = when (operationId) {
        SEARCH_PHYSICAL_ACTIVITIES -> Bundle().apply {
            val facility = params.getString("facility_id").orEmpty()
            putString("items", executor.get<com.google.gson.JsonElement>(
                "/training/activities?q=" + URLEncoder.encode(params.getString("search_text").orEmpty(), "UTF-8") +
                    "&from=" + params.getInt("from") + "&to=" + params.getInt("to") +
                    (if (facility.isEmpty()) "" else "&facilityId=" + URLEncoder.encode(facility, "UTF-8"))
            ).toString())
        }
        else -> throw IllegalArgumentException("Unknown operation $operationId")
    }

    companion object {
        const val SEARCH_PHYSICAL_ACTIVITIES = "com.solnotor.mywellness.sdk.android.tg_workout_engine.asyncop.SEARCH_PHYSICAL_ACTIVITIES"
        private const val STATE = "async_operations"
    }
}
