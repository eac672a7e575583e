/*
 * Two screens built with showTextScreen: one lists every prize of a challenge and one shows a
 * single prize. Each takes its object from a Serializable extra that its start helper sets. Both
 * format prizes through prizeText.
 */
package com.solnotor.mywellness.challengenew.prizes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solnotor.mywellness.challengenew.showTextScreen
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.sdk.android.challenges.model.Prize
import com.solnotor.mywellness.v2.features.shared.BaseActivity

/** All the challenge's prizes. */
class ChallengePrizesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a non-null cast, so the screen throws unless it was started with the challenge
        // extra, as start does.
        val challenge = intent.getSerializableExtra(ARGS_CHALLENGE) as Challenge
        // A challenge with no prizes gives an empty list, so only the toolbar and an empty text
        // show.
        showTextScreen(challenge.name, challenge.prizes.orEmpty().map { prizeText(it) })
    }

    companion object {
        private const val ARGS_CHALLENGE = "args_challenge"

        /** [winnerId] (the user or team of a closed challenge) is not shown. */
        fun start(context: Context, challenge: Challenge, winnerId: String?) =
            context.startActivity(Intent(context, ChallengePrizesActivity::class.java).putExtra(ARGS_CHALLENGE, challenge))
    }
}

/**
 * Shows one prize, with its name as the title and the same text it has in the list.
 */
class ChallengePrizeDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prize = intent.getSerializableExtra(ARGS_PRIZE) as Prize
        showTextScreen(prize.name, listOf(prizeText(prize)))
    }

    companion object {
        private const val ARGS_PRIZE = "args_prize"

        fun start(context: Context, prize: Prize) =
            context.startActivity(Intent(context, ChallengePrizeDetailsActivity::class.java).putExtra(ARGS_PRIZE, prize))
    }
}

/**
 * The position gets a degree sign, then the name and the description follow on their own lines. A
 * missing name or description leaves an empty line. Example: position 2 is passed as 2° to the
 * position string.
 */
private fun Context.prizeText(prize: Prize) = getString(R.string.challenge_prize_position, "${prize.position}°") +
    "\n" + prize.name.orEmpty() + "\n" + prize.description.orEmpty()
