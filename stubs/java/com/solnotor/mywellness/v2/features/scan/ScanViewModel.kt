package com.solnotor.mywellness.v2.features.scan

/** What a scan is for. */
class ScanViewModel {
    enum class ScanMode { TRAINING }
}
