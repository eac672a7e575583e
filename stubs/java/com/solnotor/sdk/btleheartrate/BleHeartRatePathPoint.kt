/*
 * Stand-in for the maker's BLE heart-rate SDK type (com.solnotor.sdk, not served by any registry):
 * one heart-rate sample of a session, as the backend sends it.
 */
package com.solnotor.sdk.btleheartrate

/** [heartRate] in bpm (null: no reading); [duration] the sample covers, in seconds. */
class BleHeartRatePathPoint(val heartRate: Int? = null, val duration: Number = 0)
