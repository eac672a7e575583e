package com.solnotor.mywellness

import android.app.Application
import com.solnotor.mywellness.v2.features.notifications.background.PushReceiver
import preferences.AppPreferences
import services.MyWellnessSyncAdapter

/** Sets up what the screens read (the stored preferences: selected facility and chain), the background sync and push focus tracking. */
class MyWellnessApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        MyWellnessSyncAdapter.enable(this)
        PushReceiver.register(this)
    }
}
