/*
 * Downloads one workout session on a background thread and stores it as JSON in SharedPreferences
 * under its id. It then broadcasts ACTION_WORKOUT_SYNCED locally, so listeners can read it back
 * with getWorkoutSession. Sessions are keyed by id alone, so a later download of the same id
 * replaces the stored one whatever its day.
 */
package sync

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnotor.mywellness.sdk.android.training.model.WorkoutSession
import config.ApiConfig
import loading.AppExecutors
import network.Json
import network.RequestExecutor

/** Fetches workout sessions from the backend, keeps them on the device and tells their loaders to reload. */
object BaseSkDataSync {
    const val ACTION_WORKOUT_SYNCED = "ACTION_WORKOUT_SESSION_SYNCED"

    @JvmStatic fun requestWorkoutSession(context: Context, idCr: Int, partitionDate: Int) {
        // The application context keeps the background task from holding a short-lived Activity.
        val app = context.applicationContext
        AppExecutors.background().execute {
            try {
                val session = RequestExecutor(app, ApiConfig.DEFAULT).get<WorkoutSession>("/results/workouts/$idCr?day=$partitionDate")
                // commit writes synchronously, so the session is saved before the broadcast below
                // goes out.
                prefs(app).edit().putString("$idCr", Json.gson.toJson(session)).commit()
                LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(ACTION_WORKOUT_SYNCED))
            } catch (e: Exception) {
                Log.w("BaseSkDataSync", "workout $idCr on $partitionDate: ${e.message}")
            }
        }
    }

    @JvmStatic fun getWorkoutSession(context: Context, idCr: Int): WorkoutSession? =
        prefs(context).getString("$idCr", null)?.let { Json.gson.fromJson(it, WorkoutSession::class.java) }

    @JvmStatic fun removeWorkoutSession(context: Context, idCr: Int) = prefs(context).edit().remove("$idCr").commit()

    private fun prefs(context: Context) = context.getSharedPreferences("workout_sessions", Context.MODE_PRIVATE)
}
