/*
 * The views of the challenge detail's standings, participants and countdown.
 */
package com.solnotor.mywellness.challengenew.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.sdk.android.challenges.model.TeamEntry
import utils.DimensionUtils
import utils.ImageLoader

/** Pictures of the first participants and their count. */
class ChallengeParticipantsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val pictures = LinearLayout(context)
    private val count = TextView(context)

    init {
        orientation = VERTICAL
        addView(pictures)
        addView(count)
    }

    /**
     * Replaces any earlier pictures and shows at most the first five URLs, each as a 36 dp square.
     * A null URL still gets a view and is handed to ImageLoader with the placeholder drawable.
     */
    fun setParticipantsPictures(urls: List<String?>) {
        pictures.removeAllViews()
        val size = DimensionUtils.dpToPx(36f, context)
        urls.take(5).forEach { url ->
            pictures.addView(ImageView(context).also {
                ImageLoader.loadProfileImage(it, url, R.drawable.profile_placeholder_didascalies)
            }, LayoutParams(size, size))
        }
    }

    /** [joined]: the user is one of the [participants]. */
    fun bind(participants: Int, joined: Boolean) {
        // The with-you wording is chosen when joined. Both strings take the participant count as
        // their argument.
        count.text = context.getString(
            if (joined) R.string.challenge_participants_with_you else R.string.challenge_participants, participants
        )
    }
}

/** The first teams of the ranking, the user's team ([teamId]) in bold. */
class ChallengeTeamStandingsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    /**
     * Rebuilds the view on each call: a heading, then one row per team, numbered from 1 in list
     * order.
     */
    fun bind(challenge: Challenge, teamId: String?, teams: List<TeamEntry>, listener: ChallengeStandingsListener) {
        removeAllViews()
        addView(TextView(context).apply { setText(R.string.challenge_team_standings) })
        teams.forEachIndexed { i, team ->
            addView(TextView(context).apply {
                text = context.getString(R.string.challenge_standing_row, i + 1, team.name.orEmpty())
                if (team.id == teamId) setTypeface(typeface, Typeface.BOLD)
            })
        }
    }
}

/** The user's place in an individual challenge. */
class ChallengeIndividualStandingsView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun bind(challenge: Challenge, userId: String, position: Int, listener: ChallengeStandingsListener) {
        // A null participant count shows as 0.
        text = context.getString(R.string.challenge_your_position, position, challenge.participantsCount ?: 0)
    }
}

/** A title and the time left until the moment given as epoch milliseconds, ticking each second. */
class ChallengeCountdownView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val digits = TextView(context).apply { textSize = 24f }
    /**
     * The target time in epoch milliseconds. It stays 0 until setDigit parses a value.
     */
    private var target = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Whole seconds left, never negative. Example: 90061 seconds split into days, hours,
            // minutes and seconds gives 1, 1, 1, 1.
            val left = ((target - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            digits.text = context.getString(
                R.string.challenge_countdown_digits, left / 86400, left / 3600 % 24, left / 60 % 60, left % 60
            )
            // Any pending tick is dropped first, so only one tick stays scheduled even when
            // setDigit calls run directly.
            removeCallbacks(this)
            // Rescheduling stops once zero is reached.
            if (left > 0) postDelayed(this, 1000)
        }
    }

    init {
        orientation = VERTICAL
        addView(title)
        addView(digits)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the ticking when the view leaves the window. Ticking starts again only through
        // setDigit.
        removeCallbacks(tick)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setDigit(epochMillis: String) {
        // Text that is not a number gives 0, so the countdown shows all zeros and does not tick.
        target = epochMillis.toLongOrNull() ?: 0
        tick.run()
    }
}
