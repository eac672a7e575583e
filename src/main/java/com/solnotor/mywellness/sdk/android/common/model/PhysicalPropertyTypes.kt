/*
 * The kinds of measured value a PhysicalProperty can carry.
 */
package com.solnotor.mywellness.sdk.android.common.model

enum class PhysicalPropertyTypes { Hr, Move, Calories, Duration, RacePosition }
