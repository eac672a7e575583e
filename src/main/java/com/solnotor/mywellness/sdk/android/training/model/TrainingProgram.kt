package com.solnotor.mywellness.sdk.android.training.model

/** The user's training program and the activities it holds. */
class TrainingProgram(val id: String? = null, val name: String? = null, val activities: List<PhysicalActivity>? = null)
