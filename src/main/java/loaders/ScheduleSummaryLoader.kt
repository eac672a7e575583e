package loaders

import android.content.Context
import com.solnotor.mywellness.sdk.android.training.model.WorkoutSession
import sync.BaseSkDataSync

/**
 * Loads the stored summary of the completed session [idCr]; the response is null until
 * BaseSkDataSync has stored it (its broadcast then reloads this loader). [scheduleId] and [scheduleDate]
 * would select a planned session, which this app does not keep: callers pass null and 0.
 */
class ScheduleSummaryLoader(
    context: Context,
    private val scheduleId: String?,
    private val scheduleDate: Long,
    private val idCr: Int
) : SyncedDataLoader<ScheduleSummaryLoader.ScheduleSummaryResultSet>(context, BaseSkDataSync.ACTION_WORKOUT_SYNCED) {

    class ScheduleSummaryResultSet(val response: Summary?)

    class Summary(val workoutSession: WorkoutSession)

    override fun loadInBackground() =
        ScheduleSummaryResultSet(BaseSkDataSync.getWorkoutSession(context, idCr)?.let { Summary(it) })
}
