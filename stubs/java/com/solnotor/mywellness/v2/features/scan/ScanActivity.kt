package com.solnotor.mywellness.v2.features.scan

import android.app.Activity
import com.solnotor.mywellness.workout.activity.add.HandedScreen

/** Stand-in for the camera QR scanner (a device): a plain screen showing the mode and flag it was opened with. */
class ScanActivity : HandedScreen() {
    companion object {
        fun start(from: Activity?, standalone: Boolean, mode: ScanViewModel.ScanMode) = open(from, ScanActivity::class.java, standalone, mode)
    }
}
