/*
 * The screens the challenge detail opens: rules and participants (with the ranking), and the team choice.
 */
package com.solnotor.mywellness.challengenew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solnotor.mywellness.myflex.R
import com.serte.backgroundfetch.StatusType
import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.sdk.android.challenges.model.TeamEntry
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import request.ApiResponse
import request.ChallengeJoinRequest
import utils.DimensionUtils
import work.ChallengeWorkHelper

/** Makes the screen a toolbar titled [title] over the non-null [lines]; returns the list below them, for rows. */
fun BaseActivity.showTextScreen(title: CharSequence?, lines: List<CharSequence?>): LinearLayout {
    val toolbar = Toolbar(this).apply {
        setBackgroundColor(utils.getPrimaryColor(context))
        setTitleTextColor(Color.WHITE)
    }
    // This is 16 dp converted to pixels, used on all four sides of the list.
    val padding = DimensionUtils.dpToPx(16f, this)
    val list = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
        // Null lines are dropped and the rest are joined with a blank line between them into one
        // TextView. That TextView stays the first child, and rows added later go below it.
        addView(TextView(context).apply { text = lines.filterNotNull().joinToString("\n\n") })
    }
    setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(toolbar)
        // The list sits in a ScrollView, so long standings scroll under the fixed toolbar.
        addView(ScrollView(context).apply { addView(list) })
    })
    // The order is content first, then setupToolbar, then the title on the support action bar.
    setupToolbar(toolbar, true)
    supportActionBar?.title = title
    // Callers add their rows to this list.
    return list
}

/** Adds a row of [label] and [value]; the label is bold when [marked] (the user's), as the standings views mark it. */
fun LinearLayout.addRow(label: String, value: String?, marked: Boolean): View =
    LayoutInflater.from(context).inflate(R.layout.results_summary_item, this, false).also {
        // Bold is applied on top of the view's current typeface. Each row is freshly inflated, so
        // no earlier style carries over.
        it.findViewById<TextView>(R.id.summary_label).apply {
            text = label
            if (marked) setTypeface(typeface, Typeface.BOLD)
        }
        it.findViewById<TextView>(R.id.summary_value).text = value
        // The row is added to this layout and also returned, so callers can attach a click
        // listener to it.
        addView(it)
    }

/** The rules that apply ("args_challenge_rules", flags in the order of R.array.challenge_rules) and the description. */
class AboutChallengeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing flag array counts as no rules.
        val flags = intent.getBooleanArrayExtra("args_challenge_rules") ?: BooleanArray(0)
        // Rule i is kept only when flags[i] is true, and indices past the end of the flags array
        // count as false. Example: rules [A, B, C] with flags [true, false] keep only A.
        val rules = resources.getStringArray(R.array.challenge_rules).filterIndexed { i, _ -> flags.getOrElse(i) { false } }
        // The description comes first. A missing description is null and is dropped by
        // showTextScreen.
        showTextScreen(getString(R.string.challenge_rules_title), listOf(intent.getStringExtra("args_challenge_description")) + rules)
    }
}

/** The challenge's participants by rank: position, name and score, the user's row in bold. */
class ChallengeStandingsIndividualActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a nullable type, so a missing extra gives null. The title is then null
        // and the count shows 0.
        val challenge = intent.getSerializableExtra(ARGS_CHALLENGE) as Challenge?
        val list = showTextScreen(
            challenge?.name,
            listOf(getString(R.string.challenge_participants, challenge?.participantsCount ?: 0),
                if (intent.getBooleanExtra(ARGS_IS_JOINED, false)) getString(R.string.challenge_joined) else null)
        )
        // This is the current user's id, compared with each participant's userId to bold their
        // row. It is null when no user is stored.
        val userId = UserStorage(this).get()?.id
        // One page holding every participant.
        val ranking = ChallengeRankingRequest(challenge?.id, 1, challenge?.participantsCount ?: 0)
        // The callback runs when the request finishes. Rows are added only when the status has no
        // errors and the response is non-null and error-free. Otherwise the response's errors, or
        // null, go to showErrors.
        ChallengeWorkHelper(this).execute(ranking) { result ->
            val response = result.data as ChallengeRankingRequest.ChallengeRankingResponse?
            if (result.status.type == StatusType.NO_ERRORS && response != null && !response.hasError) {
                response.ranking?.participants?.forEach {
                    // Missing name parts are skipped, so a participant with only a first name gets
                    // no trailing space.
                    val name = listOfNotNull(it.firstName, it.lastName).joinToString(" ")
                    val label = getString(R.string.challenge_standing_row, it.position, name)
                    // Rows follow the server's order, and the position shown comes from the data,
                    // not from the index.
                    list.addRow(label, it.counterDisplayValue, it.userId == userId)
                }
            } else {
                showErrors(response?.errors)
            }
        }
    }

    companion object {
        private const val ARGS_CHALLENGE = "args_challenge"
        private const val ARGS_IS_JOINED = "args_is_joined"

        /**
         * Builds the intent onCreate expects. The challenge is read back with getSerializableExtra
         * under the same key.
         */
        fun createIntent(context: Context, challenge: Challenge?, isJoined: Boolean): Intent =
            Intent(context, ChallengeStandingsIndividualActivity::class.java)
                .putExtra(ARGS_CHALLENGE, challenge).putExtra(ARGS_IS_JOINED, isJoined)
    }
}

/** The team choice of a team challenge; [teamId] is the user's team, null before choosing. A tap on a team joins it. */
class ChallengeStandingsTeamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val challenge = intent.getSerializableExtra(ARGS_CHALLENGE) as Challenge?
        val teamId = intent.getStringExtra(ARGS_TEAM_ID)
        // The second line appears only when a team id was passed.
        val list = showTextScreen(
            challenge?.name,
            listOf(getString(R.string.challenge_select_team), teamId?.let { getString(R.string.challenge_your_team, it) })
        )
        // Every team becomes a clickable row. The user's current team is bold but can still be
        // tapped.
        challenge?.teams?.forEach { team ->
            list.addRow(team.name.orEmpty(), null, team.id == teamId).setOnClickListener { join(challenge, team) }
        }
    }

    private fun join(challenge: Challenge, team: TeamEntry) {
        // A null challenge id becomes an empty string in the join request. On success a
        // confirmation message is shown and the screen closes. On failure the errors are shown and
        // the screen stays open.
        ChallengeWorkHelper(this).execute(ChallengeJoinRequest(challenge.id.orEmpty(), team.id)) { result ->
            val response = result.data as ApiResponse<*>?
            if (result.status.type == StatusType.NO_ERRORS && response != null && !response.hasError) {
                showMessage(getString(R.string.challenge_confirmation_individual, challenge.name))
                finish()
            } else {
                showErrors(response?.errors)
            }
        }
    }

    companion object {
        private const val ARGS_CHALLENGE = "args_challenge"
        private const val ARGS_TEAM_ID = "args_team_id"

        /**
         * Builds the intent onCreate expects. A null teamId means the user has no team yet.
         */
        fun createIntent(context: Context, challenge: Challenge?, teamId: String?): Intent =
            Intent(context, ChallengeStandingsTeamActivity::class.java)
                .putExtra(ARGS_CHALLENGE, challenge).putExtra(ARGS_TEAM_ID, teamId)
    }
}
