/*
 * Publishes the online state only while it has active observers. onActive emits the current state
 * at once and registers for connectivity broadcasts; each broadcast re-checks and emits, and
 * onInactive unregisters. The application context is held so the receiver does not keep a screen
 * alive.
 */
package connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import utils.isOnline

/** Whether the device is online, updated while observed. */
class ConnectionLiveData(context: Context) : LiveData<Boolean>() {
    private val app = context.applicationContext
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = isOnline(app)
        }
    }

    override fun onActive() {
        value = isOnline(app)
        @Suppress("DEPRECATION")
        app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() = app.unregisterReceiver(receiver)
}
