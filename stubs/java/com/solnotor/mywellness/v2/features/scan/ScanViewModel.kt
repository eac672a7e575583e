/* Part of the camera QR scanner stand-in (see ScanActivity): what a scan is for. */
package com.solnotor.mywellness.v2.features.scan

class ScanViewModel {
    enum class ScanMode { TRAINING }
}
