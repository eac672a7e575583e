/*
 * Binds the challenge detail screen: a header image, the name, subtitle, dates and type, a
 * countdown, a stats include, participants and standings views, a details container, a prize
 * section and a join area. Each field is found once, in the constructor, so the binding keeps the
 * same view objects for its whole life. The public constructor lets a root built elsewhere be
 * wrapped, while inflate() builds a new one from challenge_base_detail with no parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.solnotor.mywellness.challengenew.widget.ChallengeCountdownView
import com.solnotor.mywellness.challengenew.widget.ChallengeIndividualStandingsView
import com.solnotor.mywellness.challengenew.widget.ChallengeParticipantsView
import com.solnotor.mywellness.challengenew.widget.ChallengeTeamStandingsView
import com.solnotor.mywellness.myflex.R

/** Hand-written binding of layout challenge_base_detail. */
class ChallengeBaseDetailBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val appBar: AppBarLayout = root.findViewById(R.id.appBar)
    val headerImage: ImageView = root.findViewById(R.id.headerImage)
    val challengeName: TextView = root.findViewById(R.id.challengeName)
    val challengeSubtitle: TextView = root.findViewById(R.id.challengeSubtitle)
    val startDateText: TextView = root.findViewById(R.id.startDateText)
    val endDateText: TextView = root.findViewById(R.id.endDateText)
    val typeText: TextView = root.findViewById(R.id.typeText)
    val countdownView: ChallengeCountdownView = root.findViewById(R.id.countdownView)
    /**
     * Passes the include's root to ChallengeStatsBinding, which finds the stats views inside it.
     */
    val statsLayout = ChallengeStatsBinding(root.findViewById(R.id.statsLayout))
    val individualStandingsContainer: View = root.findViewById(R.id.individualStandingsContainer)
    val participantsView: ChallengeParticipantsView = root.findViewById(R.id.participantsView)
    /**
     * There are two team standings views of the same type, one at the top and one at the bottom,
     * each resolved from its own id.
     */
    val teamStandingsTop: ChallengeTeamStandingsView = root.findViewById(R.id.teamStandingsTop)
    val individualStandings: ChallengeIndividualStandingsView = root.findViewById(R.id.individualStandings)
    val teamStandingsBottom: ChallengeTeamStandingsView = root.findViewById(R.id.teamStandingsBottom)
    /**
     * Typed as ViewGroup, so rows can be added to it without a cast; prizesContainer below works
     * the same way.
     */
    val detailsContainer: ViewGroup = root.findViewById(R.id.detailsContainer)
    val prizeSection: View = root.findViewById(R.id.prizeSection)
    val prizesTitle: TextView = root.findViewById(R.id.prizesTitle)
    val prizesContainer: ViewGroup = root.findViewById(R.id.prizesContainer)
    val prizesButton: View = root.findViewById(R.id.prizesButton)
    val joinContainer: View = root.findViewById(R.id.joinContainer)
    val joinButton: Button = root.findViewById(R.id.joinButton)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ChallengeBaseDetailBinding(inflater.inflate(R.layout.challenge_base_detail, null, false))
    }
}

/** Binding of the included layout challenge_stats. */
class ChallengeStatsBinding(val root: View) {
    /**
     * These lookups search only under the include's root, not the whole screen, so their ids need
     * only be unique inside challenge_stats.
     */
    val positionIcon: ImageView = root.findViewById(R.id.positionIcon)
    val scoreText: TextView = root.findViewById(R.id.scoreText)
    val firstScoreText: TextView = root.findViewById(R.id.firstScoreText)
    val secondScoreText: TextView = root.findViewById(R.id.secondScoreText)
    val positionText: TextView = root.findViewById(R.id.positionText)
    val daysLeftText: TextView = root.findViewById(R.id.daysLeftText)
}
