package recent

import android.content.Context
import cache.RecentActivitiesCache
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity
import loaders.BackendLoader
import java.io.IOException

/**
 * The recently used activities: from the cache when it holds them, else from the backend (then cached).
 * When neither has them the result is empty and not complete.
 */
class RecentActivitiesLoader(context: Context) : BackendLoader<RecentActivitiesLoader.Result>(context) {

    class Result(@JvmField val activities: List<PhysicalActivity>, @JvmField val complete: Boolean, @JvmField val timestamp: Long)

    override fun loadInBackground(): Result {
        RecentActivitiesCache.read(context)?.let { return Result(it.first, true, it.second) }
        return try {
            val activities = executor.get<List<PhysicalActivity>>("/training/recent")
            val now = System.currentTimeMillis()
            RecentActivitiesCache.save(context, activities, now)
            Result(activities, true, now)
        } catch (e: IOException) {
            Result(emptyList(), false, 0)
        }
    }
}
