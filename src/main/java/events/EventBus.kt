/*
 * Each key class holds one LiveData. post() delivers an action to every subscription whose set
 * contains it, and the three other senders are aliases of post().
 */
package events

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

/** In-memory bus: a posted action reaches every subscription that lists it. */
object EventBus {
    private class Subscription(val actions: Set<String>, val data: MutableLiveData<String?>)

    private val subscriptions = ConcurrentHashMap<Class<*>, Subscription>()

    /**
     * Subscribing again with the same key replaces the old entry, and the old LiveData stops
     * receiving.
     */
    fun subscribe(key: Class<*>, actions: Array<String>): LiveData<String?> =
        MutableLiveData<String?>().also { subscriptions[key] = Subscription(actions.toSet(), it) }

    fun unsubscribe(key: Class<*>) {
        subscriptions.remove(key)
    }

    fun post(action: String) = subscriptions.values.filter { action in it.actions }.forEach {
        // Off the main thread, postValue is used, and it may merge several rapid posts into the
        // last one.
        if (Looper.myLooper() == Looper.getMainLooper()) it.data.value = action else it.data.postValue(action)
    }

    fun send(action: String) = post(action)
    fun sendAction(action: String) = post(action)
    fun notifyChanged(action: String) = post(action)
}
