/*
 * Loads a stored workout session by the integer id in its intent and shows its exercise names one
 * per line, with the session name as the title. When no session comes back, it shows a not-found
 * message instead.
 */
package com.solnotor.mywellness.activity.workout_results.workout

import android.os.Bundle
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import sync.BaseSkDataSync

/** Lists the exercises of the stored session "args_workout" (idCr) of day "partition_date". */
class ResultsWorkoutSessionDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, and 0 is passed to the lookup like any other id.
        val session = BaseSkDataSync.getWorkoutSession(this, intent.getIntExtra("args_workout", 0))
        title = session?.name
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = session?.physicalActivities?.joinToString("\n") { it.name.orEmpty() }
                ?: getString(R.string.workout_session_not_found)
        })
    }
}
