package calendar

import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import java.util.Date

/** One day of the timetable (GET /calendar/days): its local midnight and its classes. */
data class CalendarDay(val date: Date = Date(), val events: List<CalendarEvent> = emptyList())
