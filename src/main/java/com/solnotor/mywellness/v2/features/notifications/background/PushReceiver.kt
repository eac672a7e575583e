package com.solnotor.mywellness.v2.features.notifications.background

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

/**
 * The app's push entry point. Push delivery is not rebuilt: a push service hands the payload over as a
 * broadcast [ACTION] with extras "message", "title" and "data" (the additional data as JSON text).
 * The app is in focus while one of its activities is resumed ([register] tracks that).
 */
class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        NotificationTopicFactory.handleNotification(
            context,
            intent.getStringExtra("message").orEmpty(),
            JSONObject(intent.getStringExtra("data") ?: "{}"),
            resumed > 0,
            intent.getStringExtra("title")
        )
    }

    companion object : Application.ActivityLifecycleCallbacks {
        const val ACTION = "com.solnotor.mywellness.myflex.PUSH"
        private var resumed = 0

        /** Called once by the Application, when no activity is resumed yet. */
        @JvmStatic fun register(app: Application) {
            resumed = 0
            app.registerActivityLifecycleCallbacks(this)
        }

        override fun onActivityResumed(activity: Activity) { resumed++ }
        override fun onActivityPaused(activity: Activity) { resumed-- }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
