package com.solnotor.mywellness

import android.app.Application
import preferences.AppPreferences

/** Sets up what the screens read: the stored preferences (selected facility and chain). */
class MyWellnessApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
    }
}
