/*
 * Data classes for a challenge, its prizes and teams, and the user's ranking in it, either
 * individually or as a team. Every field has a default, so each class can be built with no
 * arguments or with any field absent. ChallengeStandings pairs an individual and a team
 * ChallengeRank, while IndividualChallengeData and TeamChallengeData each carry a rank and the
 * shown counter value. Challenge, Prize and TeamEntry are Serializable, so they can travel in an
 * Intent or Bundle; the ranking classes are not.
 */
package com.solnotor.mywellness.sdk.android.challenges.model

import java.io.Serializable
import java.util.Date

/**
 * Individual or Team scoring, carried by Challenge, ChallengeStandings and both user-data classes.
 */
enum class ChallengeParticipantsTypes { Individual, Team }

/**
 * Nullable fields mean the value was not given; the boolean flags default to false.
 */
data class Challenge(
    val id: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val participantsType: ChallengeParticipantsTypes? = null,
    val participantsCount: Int? = null,
    val daysLeft: Int? = null,
    val hasPrizes: Boolean = false,
    val prizes: List<Prize>? = null,
    val teams: List<TeamEntry>? = null,
    val isSingleSession: Boolean = false,
    val isMultiSession: Boolean = false,
    val isTimeLimited: Boolean = false,
    val isDistanceLimited: Boolean = false,
    val isPaceLimited: Boolean = false,
    val isHeartGoal: Boolean = false
) : Serializable

data class Prize(
    val name: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val position: Int? = null
) : Serializable

/**
 * Serializable so it can travel inside a Challenge's teams list.
 */
data class TeamEntry(val id: String? = null, val name: String? = null, val imageUrl: String? = null) : Serializable

/** A place in a ranking: 1-based position, trend (> 0 up, < 0 down) and the score as shown, e.g. "12.5 km". */
data class ChallengeRank(val position: Int = 0, val trend: Int = 0, val counterDisplayValue: String = "")

/**
 * A default rank has position 0, below the 1-based range, trend 0 and an empty score.
 */
data class ChallengeStandings(
    val participantsType: ChallengeParticipantsTypes? = null,
    val individual: ChallengeRank = ChallengeRank(),
    val team: ChallengeRank = ChallengeRank()
)

/** The user's part in a challenge they joined. */
data class IndividualChallengeData(
    val userId: String = "",
    val teamId: String? = null,
    val participantsType: ChallengeParticipantsTypes = ChallengeParticipantsTypes.Individual,
    val counterDisplayValue: String? = null,
    val ranking: ChallengeRank? = null
)

/** The user's team in a challenge, with the prizes won. */
data class TeamChallengeData(
    val teamId: String? = null,
    val userId: String = "",
    val participantsType: ChallengeParticipantsTypes = ChallengeParticipantsTypes.Team,
    val individualCounterDisplayValue: String = "",
    val ranking: ChallengeRank = ChallengeRank(),
    val prizePosition: Int = 0,
    val hasPrizes: Boolean = false,
    val hasIndividualPrize: Boolean? = null,
    val individualPrize: Prize? = null,
    val hasTeamPrize: Boolean? = null,
    val teamPrize: Prize? = null
)
