package viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import config.ApiConfig
import network.RequestExecutor

/** The facility's class timetable (core.md §17). */
class CalendarEventViewModel(app: Application) : AndroidViewModel(app) {

    private val api = RequestExecutor(app, ApiConfig.DEFAULT)

    /** The class [calendarEventId] of [facilityId] on [dayIndex] (yyyyMMdd); every call asks the backend. */
    fun getCalendarEvent(owner: LifecycleOwner, facilityId: String, calendarEventId: String, dayIndex: Int, force: Boolean) =
        api.load {
            api.get<CalendarEvent>("/calendar/events/$calendarEventId?facilityId=${Uri.encode(facilityId)}&day=$dayIndex")
        }
}
