package com.solnotor.mywellness.sdk.android.challenges.model

/** The kinds of personal record; the backend filters records by the constant's name. */
enum class RecordKind { Distance, Duration, Calories, Move, Weight }
