package store

import android.content.Context

/** Ids of the challenges whose prize the user has not claimed yet, kept in SharedPreferences. */
class PrizeStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("prize_store", Context.MODE_PRIVATE)

    val pendingPrizeChallengeIds: Set<String> get() = prefs.getStringSet(PENDING, null).orEmpty()

    fun addPending(challengeId: String) = prefs.edit().putStringSet(PENDING, pendingPrizeChallengeIds + challengeId).apply()

    companion object {
        private const val PENDING = "pending"

        @JvmStatic
        fun getInstance(context: Context) = PrizeStore(context.applicationContext)
    }
}
