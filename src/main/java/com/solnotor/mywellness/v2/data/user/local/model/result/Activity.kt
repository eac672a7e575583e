package com.solnotor.mywellness.v2.data.user.local.model.result

import com.marozzi.calgenda.model.Event
import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import java.util.Date

/** One entry of the user's activity history (GET /results/activities); its [type] names the result screen. */
data class Activity(
    override val id: String = "",
    val name: String = "",
    val imageUrl: String = "",
    override val date: Date = Date(0),
    val physicalProperties: List<PhysicalProperty> = emptyList(),
    val type: Type? = null
) : Event {
    enum class Type { Workout, HRWorkout, GpsRunning, GpsCycling, Exercise, SkillAthleticsClass, Lifestyle }
}
