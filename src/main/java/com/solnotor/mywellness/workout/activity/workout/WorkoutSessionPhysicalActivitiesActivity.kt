/*
 * Looks up a stored workout session by the id in the intent and takes the exercise at the given
 * index. It shows that exercise's name as the title and one line per measured property. A missing
 * session, exercise or property list shows the not-found text instead.
 */
package com.solnotor.mywellness.workout.activity.workout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import sync.BaseSkDataSync
import utils.PhysicalPropertyFormatter

/** Shows one exercise (by index) of a stored session: its name and measured values. */
class WorkoutSessionPhysicalActivitiesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent id extra reads as 0, which is still looked up.
        val activity = BaseSkDataSync.getWorkoutSession(this, intent.getIntExtra(ID_CR, 0))
            ?.physicalActivities?.getOrNull(intent.getIntExtra(INDEX, 0))
        title = activity?.name
        setContentView(TextView(this).apply {
            // This padding is in raw pixels, not dp.
            setPadding(32, 32, 32, 32)
            // Each line is the label, the formatted value, then the unit. A null label or unit
            // prints as empty text. An empty property list gives empty text, not the not-found
            // message.
            text = activity?.properties?.joinToString("\n") {
                "${it.label.orEmpty()}: ${PhysicalPropertyFormatter.format(context, it.type, it.value, it.format, null)} ${it.unit.orEmpty()}"
            } ?: getString(R.string.workout_session_not_found)
        })
    }

    companion object {
        private const val INDEX = "args_index"
        private const val ID_CR = "args_id_cr"

        /**
         * Both extras are read by onCreate, where a missing one defaults to 0.
         */
        @JvmStatic fun start(activity: Activity, index: Int, idCr: Int) = activity.startActivity(
            Intent(activity, WorkoutSessionPhysicalActivitiesActivity::class.java).putExtra(INDEX, index).putExtra(ID_CR, idCr)
        )
    }
}
