/*
 * A result's measured value with its type, label, unit and format; numericValue returns the raw
 * value.
 */
package com.solnotor.mywellness.sdk.android.common.model

/** One measured value of a result. */
data class PhysicalProperty(
    val type: PhysicalPropertyTypes? = null,
    val label: String? = null,
    val unit: String? = null,
    val format: String? = null,
    val value: Double? = null,
    val htmlValue: String = ""
) {
    val numericValue: Double? get() = value
}
