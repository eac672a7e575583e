package com.solnotor.mywellness.v2.features.home.other.data

import android.app.Activity

/** Opens one of the "other" entries by key ("salesConditions", "cancellationPolicy"). */
interface OtherInterface {
    fun onOtherItemClicked(activity: Activity, key: String)
}
