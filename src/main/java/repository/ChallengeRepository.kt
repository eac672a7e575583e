package repository

import android.content.Context
import androidx.lifecycle.LiveData
import api.ApiResult
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import network.RequestExecutor

/** What the challenge screens load besides challenges: the user's profile and the facility's feature flags. */
class ChallengeRepository(context: Context, private val userStorage: UserStorage, private val executor: RequestExecutor) {

    fun getUserProfile(force: Boolean): LiveData<ApiResult<UserProfile>> = userStorage.load(executor, force)

    fun isFeatureEnabled(facilityId: String, key: String): LiveData<ApiResult<Boolean>> =
        executor.load { executor.get<Boolean>("/facilities/$facilityId/features/$key") }
}
