package cache

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity
import network.Json

/** The last recently-used activities fetched, with the time they were fetched (SharedPreferences). */
object RecentActivitiesCache {
    private fun prefs(context: Context) = context.getSharedPreferences("recent_activities", Context.MODE_PRIVATE)

    /** The cached list and its timestamp, or null if nothing is cached. */
    fun read(context: Context): Pair<List<PhysicalActivity>, Long>? {
        val prefs = prefs(context)
        val json = prefs.getString("activities", null) ?: return null
        return Json.gson.fromJson<List<PhysicalActivity>>(json, object : TypeToken<List<PhysicalActivity>>() {}.type) to
            prefs.getLong("timestamp", 0)
    }

    fun save(context: Context, activities: List<PhysicalActivity>, timestamp: Long) = prefs(context).edit()
        .putString("activities", Json.gson.toJson(activities)).putLong("timestamp", timestamp).apply()

    @JvmStatic fun clear(context: Context) = prefs(context).edit().clear().apply()
}
