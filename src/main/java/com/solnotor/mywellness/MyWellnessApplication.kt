package com.solnotor.mywellness

import android.app.Application
import preferences.AppPreferences
import services.MyWellnessSyncAdapter

/** Sets up what the screens read (the stored preferences: selected facility and chain) and the background sync. */
class MyWellnessApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        MyWellnessSyncAdapter.enable(this)
    }
}
