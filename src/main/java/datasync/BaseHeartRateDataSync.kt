/*
 * Stores heart-rate data per session in the heart_rate preferences, under the key
 * "<idCr>_<partitionDate>", and fetches it from the backend on a background executor. A
 * synchronized set of in-flight keys stops duplicate requests. Each request writes its JSON,
 * clears its key and then broadcasts ACTION_HR_SYNCED, so listeners can read the data with
 * getHeartRate. Deleting a session reports the outcome by local broadcast and removes local data
 * only on success.
 */
package datasync

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import config.ApiConfig
import heartrate.HrLoader
import loading.AppExecutors
import network.Json
import network.RequestExecutor
import sync.BaseSkDataSync
import java.util.Collections

/** Fetches and stores a session's heart-rate data, and deletes sessions on the backend. */
object BaseHeartRateDataSync {
    const val ACTION_HR_SYNCED = "ACTION_HEART_RATE_SYNCED"
    /**
     * Holds the keys of requests in flight; callers and background tasks touch it from different
     * threads.
     */
    private val syncing = Collections.synchronizedSet(HashSet<String>())

    /** Fetches the data unless it is being fetched, or (without [force]) already stored. */
    @JvmStatic fun requestHeartRate(context: Context, idCr: Int, partitionDate: Int, force: Boolean) {
        val app = context.applicationContext
        val key = "${idCr}_$partitionDate"
        // Reads as (!force && stored) || !added. With idCr 12 and partitionDate 345, a stored
        // "12_345" returns early unless forced, and a key already in the set returns early even
        // when forced.
        if (!force && getHeartRate(app, idCr, partitionDate) != null || !syncing.add(key)) return
        AppExecutors.background().execute {
            try {
                val data = RequestExecutor(app, ApiConfig.DEFAULT).get<HrLoader.HrData>("/results/workouts/$idCr/hr?day=$partitionDate")
                // commit() writes synchronously, before the broadcast below, so a receiver that
                // calls getHeartRate finds the new data.
                prefs(app).edit().putString(key, Json.gson.toJson(data)).commit()
                // The key is cleared before broadcasting, so isSyncing is already false when
                // receivers react.
                syncing.remove(key)
                LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(ACTION_HR_SYNCED))
            } catch (e: Exception) {
                // Nothing new is stored, so the loader is not told to reload (and ask again).
                syncing.remove(key)
                Log.w("BaseHeartRateDataSync", "heart rate $key: ${e.message}")
            }
        }
    }

    @JvmStatic fun isSyncing(idCr: Int, partitionDate: Int) = syncing.contains("${idCr}_$partitionDate")

    @JvmStatic fun getHeartRate(context: Context, idCr: Int, partitionDate: Int): HrLoader.HrData? =
        prefs(context).getString("${idCr}_$partitionDate", null)?.let { Json.gson.fromJson(it, HrLoader.HrData::class.java) }

    /** Deletes the session; replies with the local broadcast ACTION_DELETE_PERFORMED_WORKOUT, ARGS_RESULT = deleted. */
    @JvmStatic fun deleteWorkoutSession(context: Context, idCr: Int) {
        val app = context.applicationContext
        AppExecutors.background().execute {
            val deleted = try {
                RequestExecutor(app, ApiConfig.DEFAULT).delete<Boolean>("/results/workouts/$idCr")
            } catch (e: Exception) {
                Log.w("BaseHeartRateDataSync", "delete workout $idCr: ${e.message}")
                false
            }
            // Local data is removed only on a confirmed delete, and a failed request counts as
            // false; the broadcast goes out in either case.
            if (deleted) BaseSkDataSync.removeWorkoutSession(app, idCr)
            LocalBroadcastManager.getInstance(app)
                .sendBroadcast(Intent("ACTION_DELETE_PERFORMED_WORKOUT").putExtra("ARGS_RESULT", deleted))
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("heart_rate", Context.MODE_PRIVATE)
}
