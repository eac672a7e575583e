/*
 * Caches the last loaded value and reloads stored data when a local broadcast of the sync's action
 * arrives. The receiver is registered on the first start and kept across stops. A broadcast while
 * stopped therefore marks the content changed, and the next start reloads; reset unregisters it
 * and drops the cache.
 */
package loaders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.loader.content.AsyncTaskLoader
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Loader of stored data that reloads when a sync broadcasts [action] after storing new data. */
abstract class SyncedDataLoader<T : Any>(context: Context, private val action: String) : AsyncTaskLoader<T>(context) {
    private var result: T? = null
    private var receiver: BroadcastReceiver? = null

    override fun onStartLoading() {
        if (receiver == null) receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onContentChanged()
        }.also { LocalBroadcastManager.getInstance(context).registerReceiver(it, IntentFilter(action)) }
        // The cached value is delivered at once and replaced if a reload follows.
        result?.let { deliverResult(it) }
        // takeContentChanged also clears the flag, so one broadcast causes one reload.
        if (takeContentChanged() || result == null) forceLoad()
    }

    override fun deliverResult(data: T?) {
        result = data
        super.deliverResult(data)
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        cancelLoad()
        result = null
        receiver?.let { LocalBroadcastManager.getInstance(context).unregisterReceiver(it) }
        receiver = null
    }
}
