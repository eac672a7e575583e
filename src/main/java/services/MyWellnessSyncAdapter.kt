/*
 * Runs the system sync for the app's account: each sync fetches the user profile from the backend
 * and saves it to UserStorage. enable registers the account, turns on automatic sync for the
 * authority and schedules a periodic run. The account and authority in enable come from the
 * companion constants.
 */
package services

import android.accounts.Account
import android.accounts.AccountManager
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.util.Log
import com.solnotor.mywellness.myflex.R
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
            // Only IOException is caught; any other failure from the request or the save leaves
            // this method.
            UserStorage(context).save(RequestExecutor(context, ApiConfig.DEFAULT).get<UserProfile>("/user/profile"))
        } catch (e: IOException) {
            Log.w("MyWellnessSyncAdapter", "profile sync failed: ${e.message}")
            // Counting the failure in the sync stats reports a soft error to the sync framework,
            // which may then retry later.
            syncResult.stats.numIoExceptions++
        }
    }

    companion object {
        private const val ACCOUNT_TYPE = "com.solnotor.mywellness.myflex"
        private const val AUTHORITY = "com.solnotor.mywellness.myflex.sync"

        /** Adds the app's sync account and lets the system run the sync every six hours. */
        @JvmStatic fun enable(context: Context) {
            val account = Account(context.getString(R.string.sync_account_label), ACCOUNT_TYPE)
            // addAccountExplicitly returns false when the account already exists, so calling
            // enable again only reapplies the sync settings.
            AccountManager.get(context).addAccountExplicitly(account, null, null)
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true)
            // The period is in seconds: 6 * 60 * 60 = 21600, six hours.
            ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, 6 * 60 * 60L)
        }
    }
}
