package com.solnotor.mywellness.v2.data.user.local

import android.content.Context
import androidx.lifecycle.LiveData
import api.ApiResult
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import network.Json
import network.RequestExecutor

/** The signed-in user's profile, kept in SharedPreferences. */
class UserStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("user_storage", Context.MODE_PRIVATE)

    fun get(): UserProfile? = prefs.getString(PROFILE, null)?.let { Json.gson.fromJson(it, UserProfile::class.java) }

    fun save(profile: UserProfile) = prefs.edit().putString(PROFILE, Json.gson.toJson(profile)).apply()

    /** The stored profile, or (when [force] or none is stored) the server's, which is then stored. */
    fun load(executor: RequestExecutor, force: Boolean): LiveData<ApiResult<UserProfile>> = executor.load {
        (if (force) null else get()) ?: executor.get<UserProfile>("/user/profile").also(::save)
    }

    private companion object {
        const val PROFILE = "profile"
    }
}
