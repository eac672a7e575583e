package model

import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import com.solnotor.mywellness.sdk.android.training.model.ActivityCategoryTypes
import java.util.Date

/** One exercise or class result (GET /results/exercises/{id}); metadata "mwc_calendareventid" names a class's event. */
data class ExerciseResult(
    val activityId: String = "",
    val id: String? = null,
    val imageUrl: String? = null,
    val name: String? = null,
    val duration: Int? = null,
    val calories: Int? = null,
    val category: ActivityCategoryTypes? = null,
    val date: Date? = null,
    val physicalProperties: List<PhysicalProperty> = emptyList(),
    val metadata: Map<String, String>? = null
)
