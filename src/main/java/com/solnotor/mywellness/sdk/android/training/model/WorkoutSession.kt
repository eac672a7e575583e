/*
 * Models a finished gym session: its identity, dates, type, done summary and training efficacy. It
 * also holds the exercises done, each with a status, an attribute map and its measured properties.
 * Lists and maps default to empty, so callers can iterate over them without null checks.
 */
package com.solnotor.mywellness.sdk.android.training.model

import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import java.util.Date

/** A completed gym session (GET /results/workouts/{idCr}?day=). */
class WorkoutSession(
    val idCr: Int = 0,
    val name: String? = null,
    val date: Date = Date(),
    val startDate: Date? = null,
    val description: String? = null,
    val pictureUrl: String = "",
    val sessionType: WorkoutSessionTypes? = null,
    val doneSummary: List<PhysicalProperty> = emptyList(),
    val trainingEfficacy: Int? = null,
    val trainingEfficacyType: TrainingEfficacyTypes? = null,
    val physicalActivities: List<WorkoutPhysicalActivity> = emptyList()
)

/** One exercise of a session; attributes may carry "mwc_raceid". */
class WorkoutPhysicalActivity(
    val name: String? = null,
    val status: PhysicalActivityStatusTypes? = null,
    val attributes: Map<String, Any?> = emptyMap(),
    val properties: List<PhysicalProperty> = emptyList()
)

enum class WorkoutSessionTypes { Program, Free, HRWorkout }

enum class PhysicalActivityStatusTypes { Planned, Done, Added, DoneAsModified }

enum class TrainingEfficacyTypes { Insufficient, Sufficient, Good, Excellent }
