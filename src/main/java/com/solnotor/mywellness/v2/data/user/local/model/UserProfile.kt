/*
 * The user's profile; the measurement system defaults to Metric, and userId returns id or an empty
 * string when id is null.
 */
package com.solnotor.mywellness.v2.data.user.local.model

import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes

data class UserProfile(
    val id: String? = null,
    val measurementSystem: MeasurementSystemTypes = MeasurementSystemTypes.Metric,
    val privacy: Privacy? = null,
    val pictureUrl: String? = null,
    val facilityId: String? = null,
    val chainId: String? = null,
    val isChain: Boolean = false,
    val birthDate: java.util.Date? = null
) {
    enum class Privacy { PUBLIC, PRIVATE }

    val userId: String get() = id.orEmpty()
}
