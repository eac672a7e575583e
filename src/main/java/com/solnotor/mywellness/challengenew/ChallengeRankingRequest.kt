/*
 * Describes a GET of one page of a challenge's ranking. run builds the path from the challenge id,
 * page and size, and the executor parses the reply into ChallengeRankingResponse, whose Ranking
 * holds the participants and the team entries.
 */
package com.solnotor.mywellness.challengenew

import com.solnotor.mywellness.sdk.android.challenges.model.TeamEntry
import network.RequestExecutor
import request.ApiResponse
import work.WorkRequest

/** One page (1-based) of the challenge's ranking: participants and teams, best first. */
class ChallengeRankingRequest(
    private val challengeId: String?,
    private val page: Int,
    private val size: Int
) : WorkRequest() {

    override fun run(executor: RequestExecutor) =
        executor.get<ChallengeRankingResponse>("/challenges/$challengeId/ranking?page=$page&size=$size")

    class ChallengeRankingResponse(val ranking: Ranking? = null) : ApiResponse<Ranking>()

    /**
     * Every field has a default, so a reply that lacks a field still parses, giving null, zero or
     * an empty team list.
     */
    class Ranking(val participants: List<Participant>? = null, val teams: List<TeamEntry> = emptyList())

    class Participant(
        val userId: String? = null,
        val pictureUrl: String? = null,
        val position: Int = 0,
        val firstName: String? = null,
        val lastName: String? = null,
        val counterDisplayValue: String? = null
    )
}
