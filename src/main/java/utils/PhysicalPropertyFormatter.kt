package utils

import android.content.Context
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.mywellness.sdk.android.common.model.PhysicalPropertyTypes
import java.text.DecimalFormat

object PhysicalPropertyFormatter {
    /**
     * The value's text without its unit: a duration in seconds as h:mm:ss (m:ss under an hour), other
     * values by the [format] pattern (DecimalFormat) or as a whole number. None of these types
     * depends on the measurement system.
     */
    @JvmStatic fun format(
        context: Context, type: PhysicalPropertyTypes?, value: Double?, format: String?, system: MeasurementSystemTypes?
    ): String {
        if (value == null) return "-"
        if (type == PhysicalPropertyTypes.Duration) {
            val seconds = value.toLong()
            return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60) else "%d:%02d".format(seconds / 60, seconds % 60)
        }
        return DecimalFormat(format ?: "0").format(value)
    }

    @JvmStatic fun formatPhysicalProperty(context: Context, type: PhysicalPropertyTypes?): String = context.getString(
        when (type) {
            PhysicalPropertyTypes.Hr -> R.string.physical_property_hr
            PhysicalPropertyTypes.Move -> R.string.physical_property_move
            PhysicalPropertyTypes.Calories -> R.string.physical_property_calories
            PhysicalPropertyTypes.Duration -> R.string.physical_property_duration
            PhysicalPropertyTypes.RacePosition -> R.string.physical_property_race_position
            null -> R.string.physical_property_other
        }
    )
}
