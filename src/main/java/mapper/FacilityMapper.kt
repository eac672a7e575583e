package mapper

import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.mywellness.v2.data.user.local.model.FacilityItem

/** A facility as the class filter offers it. */
object FacilityMapper {
    @JvmStatic fun map(item: FacilityItem) = CalendarEventFilter.Facility(item.id, item.name ?: item.id)
}
