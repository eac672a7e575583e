/*
 * Exposes the reads and deletes of the results screens. Every method except getUserProfile returns
 * api.load around a single REST call on one shared RequestExecutor. The profile comes from
 * UserStorage.load with that same executor. Dates become the query's day value through toIntDate,
 * and nothing here caches or combines results.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import config.ApiConfig
import model.ExerciseResult
import extensions.toIntDate
import network.RequestExecutor
import outdoordata.OutdoorActivityResult
import outdoordata.OutdoorHrSample
import outdoordata.OutdoorLocation
import java.util.Date

/** The user's results: activity history, lifestyle, exercise/class and outdoor results. */
class ResultsViewModel(app: Application) : AndroidViewModel(app) {

    private val api = RequestExecutor(app, ApiConfig.DEFAULT)

    /**
     * Builds a new UserStorage on every call.
     */
    fun getUserProfile(owner: LifecycleOwner) = UserStorage(getApplication()).load(api, false)

    /** The activities dated from [start] to [end] (by day, both included). */
    fun getActivities(owner: LifecycleOwner, start: Date, end: Date) =
        api.load { api.get<List<Activity>>("/results/activities?from=${start.toIntDate()}&to=${end.toIntDate()}") }

    /** The activity [id] on [day] (yyyyMMdd); null when it has no entry that day. */
    fun getActivity(owner: LifecycleOwner, id: String, day: Int) =
        api.load { api.get<Activity?>("/results/activities/$id?day=$day") }

    fun getExerciseResult(owner: LifecycleOwner, id: String, date: Date) =
        api.load { api.get<ExerciseResult?>("/results/exercises/$id?day=${date.toIntDate()}") }

    /**
     * Deletes by log id under /results/exercises, the path prefix that getExerciseResult reads
     * from.
     */
    fun deleteActivity(owner: LifecycleOwner, logId: String) =
        api.load { api.delete<Boolean>("/results/exercises/$logId") }

    fun isClassRated(owner: LifecycleOwner, dayIndex: Int, calendarEventId: String) =
        api.load { api.get<Boolean>("/calendar/events/$calendarEventId/rating?day=$dayIndex") }

    /**
     * The outdoor activity, its locations and its HR samples come from three separate loads for
     * the same id. A screen that needs all three observes each one.
     */
    fun getOutdoorActivity(owner: LifecycleOwner, id: String) =
        api.load { api.get<OutdoorActivityResult>("/results/outdoor/$id") }

    fun getOutdoorLocations(owner: LifecycleOwner, id: String) =
        api.load { api.get<List<OutdoorLocation>>("/results/outdoor/$id/locations") }

    fun getOutdoorHrSamples(owner: LifecycleOwner, id: String) =
        api.load { api.get<List<OutdoorHrSample>>("/results/outdoor/$id/hr") }

    fun deleteOutdoorActivity(owner: LifecycleOwner, id: String) =
        api.load { api.delete<Boolean>("/results/outdoor/$id") }
}
