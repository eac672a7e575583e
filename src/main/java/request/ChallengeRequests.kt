package request

import network.RequestExecutor
import work.WorkRequest

/** Joins the challenge, in team [teamId] (null: the server picks one for team challenges). */
class ChallengeJoinRequest(private val challengeId: String, private val teamId: String?) : WorkRequest() {
    override fun run(executor: RequestExecutor) =
        executor.post<ApiResponse<Unit>>("/challenges/$challengeId/join", mapOf("teamId" to teamId))
}

class ChallengeLeaveRequest(private val challengeId: String) : WorkRequest() {
    override fun run(executor: RequestExecutor) = executor.post<ApiResponse<Unit>>("/challenges/$challengeId/leave", null)
}
