package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import config.ApiConfig
import extensions.toIntDate
import network.RequestExecutor
import java.util.Date

/** The user's results: activity history and lifestyle results (core.md §17). */
class ResultsViewModel(app: Application) : AndroidViewModel(app) {

    private val api = RequestExecutor(app, ApiConfig.DEFAULT)

    fun getUserProfile(owner: LifecycleOwner) = UserStorage(getApplication()).load(api, false)

    /** The activities dated from [start] to [end] (by day, both included). */
    fun getActivities(owner: LifecycleOwner, start: Date, end: Date) =
        api.load { api.get<List<Activity>>("/results/activities?from=${start.toIntDate()}&to=${end.toIntDate()}") }

    /** The activity [id] on [day] (yyyyMMdd); null when it has no entry that day. */
    fun getActivity(owner: LifecycleOwner, id: String, day: Int) =
        api.load { api.get<Activity?>("/results/activities/$id?day=$day") }
}
