/*
 * The screens the challenge detail opens, each showing what it is handed.
 */
package com.solnotor.mywellness.challengenew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import utils.DimensionUtils

/** Makes the screen a toolbar titled [title] over the non-null [lines]. */
fun BaseActivity.showTextScreen(title: CharSequence?, lines: List<CharSequence?>) {
    val toolbar = Toolbar(this).apply {
        setBackgroundColor(utils.getPrimaryColor(context))
        setTitleTextColor(Color.WHITE)
    }
    val padding = DimensionUtils.dpToPx(16f, this)
    val text = TextView(this).apply {
        text = lines.filterNotNull().joinToString("\n\n")
        setPadding(padding, padding, padding, padding)
    }
    setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(toolbar)
        addView(ScrollView(context).apply { addView(text) })
    })
    setupToolbar(toolbar, true)
    supportActionBar?.title = title
}

/** The rules that apply ("args_challenge_rules", flags in the order of R.array.challenge_rules) and the description. */
class AboutChallengeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flags = intent.getBooleanArrayExtra("args_challenge_rules") ?: BooleanArray(0)
        val rules = resources.getStringArray(R.array.challenge_rules).filterIndexed { i, _ -> flags.getOrElse(i) { false } }
        showTextScreen(getString(R.string.challenge_rules_title), listOf(intent.getStringExtra("args_challenge_description")) + rules)
    }
}

class ChallengeStandingsIndividualActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val challenge = intent.getSerializableExtra(ARGS_CHALLENGE) as Challenge?
        showTextScreen(
            challenge?.name,
            listOf(getString(R.string.challenge_participants, challenge?.participantsCount ?: 0),
                if (intent.getBooleanExtra(ARGS_IS_JOINED, false)) getString(R.string.challenge_joined) else null)
        )
    }

    companion object {
        private const val ARGS_CHALLENGE = "args_challenge"
        private const val ARGS_IS_JOINED = "args_is_joined"

        fun createIntent(context: Context, challenge: Challenge?, isJoined: Boolean): Intent =
            Intent(context, ChallengeStandingsIndividualActivity::class.java)
                .putExtra(ARGS_CHALLENGE, challenge).putExtra(ARGS_IS_JOINED, isJoined)
    }
}

/** The team choice of a team challenge; [teamId] is the user's team, null before choosing. */
class ChallengeStandingsTeamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val challenge = intent.getSerializableExtra(ARGS_CHALLENGE) as Challenge?
        showTextScreen(
            challenge?.name,
            listOf(getString(R.string.challenge_select_team), intent.getStringExtra(ARGS_TEAM_ID)?.let { getString(R.string.challenge_your_team, it) })
        )
    }

    companion object {
        private const val ARGS_CHALLENGE = "args_challenge"
        private const val ARGS_TEAM_ID = "args_team_id"

        fun createIntent(context: Context, challenge: Challenge?, teamId: String?): Intent =
            Intent(context, ChallengeStandingsTeamActivity::class.java)
                .putExtra(ARGS_CHALLENGE, challenge).putExtra(ARGS_TEAM_ID, teamId)
    }
}
