/*
 * Describes a GET of one challenge's detail. run puts the joined and closed flags into the query
 * string as true or false, and the executor parses the reply into ChallengeDetailResponse. That
 * response carries the challenge plus optional individual data, team data and standings, each null
 * when absent.
 */
package com.solnotor.mywellness.challengenew

import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.sdk.android.challenges.model.ChallengeStandings
import com.solnotor.mywellness.sdk.android.challenges.model.IndividualChallengeData
import com.solnotor.mywellness.sdk.android.challenges.model.TeamChallengeData
import network.RequestExecutor
import request.ApiResponse
import work.WorkRequest

/** The challenge's detail, with the user's data and standings once joined. */
class ChallengeStandingsRequest(
    private val challengeId: String,
    private val isJoined: Boolean,
    private val isClosed: Boolean
) : WorkRequest() {

    /**
     * Example: id c1, joined and not closed gives /challenges/c1?joined=true&closed=false.
     */
    override fun run(executor: RequestExecutor) =
        executor.get<ChallengeDetailResponse>("/challenges/$challengeId?joined=$isJoined&closed=$isClosed")

    class ChallengeDetailResponse(
        val challenge: Challenge? = null,
        val individualData: IndividualChallengeData? = null,
        val teamData: TeamChallengeData? = null,
        val standings: ChallengeStandings? = null
    ) : ApiResponse<Challenge>()
}
