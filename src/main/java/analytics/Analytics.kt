/*
 * Writes each event as one info line to the Android log under the tag "Analytics": the name
 * followed by the parameter map. All three logging methods end in logEvent, and the three static
 * accessors return the same single instance.
 */
package analytics

import android.util.Log

/** Logs events. */
class Analytics private constructor() {
    @JvmOverloads fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        Log.i("Analytics", "$name $params")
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
