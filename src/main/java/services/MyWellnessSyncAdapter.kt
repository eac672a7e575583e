package services

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.util.Log
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import config.ApiConfig
import network.RequestExecutor
import java.io.IOException

/** The app's sync: refreshes the stored user profile from the backend. */
class MyWellnessSyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {

    override fun onPerformSync(
        account: Account?, extras: Bundle?, authority: String?, provider: ContentProviderClient?, syncResult: SyncResult
    ) {
        try {
            UserStorage(context).save(RequestExecutor(context, ApiConfig.DEFAULT).get<UserProfile>("/user/profile"))
        } catch (e: IOException) {
            Log.w("MyWellnessSyncAdapter", "profile sync failed: ${e.message}")
            syncResult.stats.numIoExceptions++
        }
    }
}
