package outdoordata

import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import java.util.Date

/** A GPS run or ride (GET /results/outdoor/{id}). */
data class OutdoorActivityResult(
    val id: String = "",
    val title: String = "",
    val date: Date = Date(0),
    val isSpeedAvailable: Boolean = false,
    val properties: List<PhysicalProperty> = emptyList()
)

/** One recorded route point (GET /results/outdoor/{id}/locations), [seconds] into the activity. */
data class OutdoorLocation(val latitude: Double = 0.0, val longitude: Double = 0.0, val seconds: Int = 0)

/** One heart-rate sample (GET /results/outdoor/{id}/hr): beats per minute [seconds] into the activity. */
data class OutdoorHrSample(val seconds: Int = 0, val hr: Int = 0)
