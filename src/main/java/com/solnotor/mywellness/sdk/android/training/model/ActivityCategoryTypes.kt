/*
 * Activity category kinds; Class is the only constant defined.
 */
package com.solnotor.mywellness.sdk.android.training.model

enum class ActivityCategoryTypes { Class }
