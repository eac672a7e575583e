/*
 * Maps data-layer and SDK models to what screens show: a facility profile to a schedule facility,
 * and each training efficacy level to a string or icon resource. The nested objects group the
 * mappings by source type, and every method is static so Java can call it directly.
 */
package helpers

import android.content.Context
import com.solnotor.mywellness.activity.workout_results.ScheduleFacility
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.training.model.TrainingEfficacyTypes
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile

object ModelMappers {
    object FacilityMapper {
        @JvmStatic fun toScheduleFacility(profile: FacilityPublicProfile) = ScheduleFacility(profile.id, profile.name)
    }

    object EfficacyMapper {
        /**
         * The when is an expression, so it must cover every level; a new level needs a string here
         * and an icon in getIcon.
         */
        @JvmStatic fun getLevel(context: Context, type: TrainingEfficacyTypes): String = context.getString(
            when (type) {
                TrainingEfficacyTypes.Insufficient -> R.string.training_efficacy_insufficient
                TrainingEfficacyTypes.Sufficient -> R.string.training_efficacy_sufficient
                TrainingEfficacyTypes.Good -> R.string.training_efficacy_good
                TrainingEfficacyTypes.Excellent -> R.string.training_efficacy_excellent
            }
        )

        /**
         * Uses the same four levels as getLevel but returns a drawable resource id instead of
         * text.
         */
        @JvmStatic fun getIcon(type: TrainingEfficacyTypes) = when (type) {
            TrainingEfficacyTypes.Insufficient -> R.drawable.ic_training_efficacy_insufficiente
            TrainingEfficacyTypes.Sufficient -> R.drawable.ic_training_efficacy_sufficient
            TrainingEfficacyTypes.Good -> R.drawable.ic_training_efficacy_good
            TrainingEfficacyTypes.Excellent -> R.drawable.ic_training_efficacy_excellent
        }
    }
}
