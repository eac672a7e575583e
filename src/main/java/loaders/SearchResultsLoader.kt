package loaders

import android.content.Context
import com.solnotor.mywellness.sdk.android.training.model.TrainingProgram
import model.ActivityCollection
import java.io.IOException

/** The user's training program (the page) and its activities; null without a program or backend. */
class SearchResultsLoader(context: Context) : BackendLoader<SearchResultsLoader.Result>(context) {

    class Result(@JvmField val page: TrainingProgram, @JvmField val collection: ActivityCollection)

    override fun loadInBackground() = try {
        executor.get<TrainingProgram>("/training/program").let { Result(it, ActivityCollection(it.activities.orEmpty())) }
    } catch (e: IOException) {
        null
    }
}
