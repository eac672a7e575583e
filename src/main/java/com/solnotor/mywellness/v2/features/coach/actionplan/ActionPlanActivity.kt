/*
 * Loads today's action plans through CoachViewModel and shows them in one text view, with one
 * formatted line per plan giving its name and completed count. An empty result shows a fixed
 * message, and a failure switches the screen to its error state.
 */
package com.solnotor.mywellness.v2.features.coach.actionplan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import callback.LoadCallback
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.user.local.model.UserActionPlan
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import viewmodel.CoachViewModel
import java.util.Date

/** Today's action plans and how often each was completed. */
class ActionPlanActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coach_screen)
        setupToolbar(findViewById(R.id.toolbar), true)
        setTitle(R.string.coaches_action_plan)
        val text = findViewById<TextView>(R.id.coachScreenText)
        // Date() is taken once at creation, so the day shown doesn't change while the screen stays
        // open.
        ViewModelProvider(this)[CoachViewModel::class.java].getActionPlans(this, Date(), true)
            .observe(this, object : LoadCallback<List<UserActionPlan>> {
                override fun onSuccess(data: List<UserActionPlan>) {
                    // Each plan becomes one line. The format resource receives the name (empty if
                    // null) and the completed count, and the lines are joined with newlines.
                    text.text = if (data.isEmpty()) getString(R.string.coach_action_plans_empty)
                    else data.joinToString("\n") { getString(R.string.coach_action_plan_line, it.name.orEmpty(), it.completedCount) }
                }

                override fun onError(data: List<UserActionPlan>?, message: String) = showErrorState()
            })
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, ActionPlanActivity::class.java)
    }
}
