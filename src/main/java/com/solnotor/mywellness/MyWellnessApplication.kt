package com.solnotor.mywellness

import android.app.Application
import com.solnotor.mywellness.v2.features.notifications.background.PushReceiver
import preferences.AppPreferences

/** Sets up what the screens read: the stored preferences (selected facility and chain); tracks focus for pushes. */
class MyWellnessApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        PushReceiver.register(this)
    }
}
