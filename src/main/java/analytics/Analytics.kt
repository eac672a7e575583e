package analytics

import android.util.Log
import java.util.Collections

/** Logs events; the last 100 stay in [events]. */
class Analytics private constructor() {
    val events: MutableList<Pair<String, Map<String, Any?>>> = Collections.synchronizedList(ArrayList())

    @JvmOverloads fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        Log.i("Analytics", "$name $params")
        events.add(name to params)
        if (events.size > 100) events.removeAt(0)
    }

    @JvmOverloads fun log(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
    @JvmOverloads fun trackEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)

    companion object {
        private val instance = Analytics()

        @JvmStatic fun getInstance() = instance
        @JvmStatic fun get() = instance
        @JvmStatic fun tracker() = instance
    }
}
