/*
 * Shows one text line naming the workout and the facility of the next session to schedule. Callers
 * go through start, which puts the name and the Serializable ScheduleFacility into the intent.
 * onCreate reads them back under the same keys, and either one may be missing, in which case an
 * empty string takes its place.
 */
package com.solnotor.mywellness.activity.workout_results

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import java.io.Serializable

/** The facility a next session is scheduled at. */
data class ScheduleFacility(val id: String?, val name: String?) : Serializable

/** Schedules the next session of a workout: shows the workout and the facility it is for. */
class ResultsScheduleNextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a nullable type, so a missing extra gives a null facility rather than an
        // exception.
        val facility = intent.getSerializableExtra(FACILITY) as ScheduleFacility?
        setTitle(R.string.result_schedule_workout)
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = getString(R.string.schedule_next_text, intent.getStringExtra(NAME).orEmpty(), facility?.name.orEmpty())
        })
    }

    companion object {
        private const val NAME = "args_workout_name"
        private const val FACILITY = "args_facility"

        /**
         * JvmStatic lets Java callers call start on the class directly.
         */
        @JvmStatic fun start(context: Context, name: String?, facility: ScheduleFacility) = context.startActivity(
            Intent(context, ResultsScheduleNextActivity::class.java).putExtra(NAME, name).putExtra(FACILITY, facility)
        )
    }
}
