package viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import calendar.CalendarDay
import com.google.gson.reflect.TypeToken
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.mywellness.v2.data.user.local.model.FacilityItem
import config.ApiConfig
import extensions.toIntDate
import mapper.FacilityMapper
import network.Json
import network.RequestExecutor
import preferences.AppPreferences
import java.util.Date

/** The facility's class timetable; the class filter and the facilities it offers stay on the device. */
class CalendarEventViewModel(app: Application) : AndroidViewModel(app) {

    private val api = RequestExecutor(app, ApiConfig.DEFAULT)
    private val prefs = app.getSharedPreferences("calendar_events", Context.MODE_PRIVATE)

    /** The days [loadEvents] last loaded: the filter dialog offers their classes' criteria. */
    @Volatile var days: List<CalendarDay> = emptyList()
        private set

    /** The class [calendarEventId] of [facilityId] on [dayIndex] (yyyyMMdd); every call asks the backend. */
    fun getCalendarEvent(owner: LifecycleOwner, facilityId: String, calendarEventId: String, dayIndex: Int, force: Boolean) =
        api.load {
            api.get<CalendarEvent>("/calendar/events/$calendarEventId?facilityId=${Uri.encode(facilityId)}&day=$dayIndex")
        }

    fun loadFacilityProfile(owner: LifecycleOwner) =
        api.load { api.get<FacilityPublicProfile>("/facilities/${Uri.encode(AppPreferences.SELECTED_FACILITY_ID)}") }

    /** The days from [before] days ago to [after] days ahead, each with its classes at [facilityIds]. */
    fun loadEvents(owner: LifecycleOwner, facilityIds: Array<out String>, before: Int, after: Int) = api.load {
        api.get<List<CalendarDay>>(
            "/calendar/days?facilityIds=${Uri.encode(facilityIds.joinToString(","))}&before=$before&after=$after"
        ).also { days = it }
    }

    /** The classes of [facilityId] on [date]'s day that meet the filter [query] (CalendarEventFilter.searchQuery). */
    fun loadClasses(owner: LifecycleOwner, facilityId: String, query: String, date: Date) = api.load {
        api.get<List<CalendarEvent>>("/calendar/events?facilityId=${Uri.encode(facilityId)}&day=${date.toIntDate()}&$query")
    }

    /** The filter saved for [facilityId], else an empty one named [defaultName]. */
    fun loadFilter(owner: LifecycleOwner, facilityId: String, defaultName: String) = api.load {
        prefs.getString("filter_$facilityId", null)?.let { Json.gson.fromJson(it, CalendarEventFilter::class.java) }
            ?: CalendarEventFilter(defaultName)
    }

    /** Saves [filter] for the selected facility. */
    fun applyFilter(owner: LifecycleOwner, filter: CalendarEventFilter) =
        prefs.edit().putString("filter_${AppPreferences.SELECTED_FACILITY_ID}", Json.gson.toJson(filter)).apply()

    fun loadFacilities(owner: LifecycleOwner) = api.load { api.get<List<FacilityItem>>("/user/facilities") }

    fun setFacilities(owner: LifecycleOwner, facilities: List<CalendarEventFilter.Facility>) =
        prefs.edit().putString("facilities", Json.gson.toJson(facilities)).apply()

    /** The facilities last set, offered by the filter. */
    fun facilities(): List<CalendarEventFilter.Facility> = prefs.getString("facilities", null)
        ?.let { Json.gson.fromJson<List<CalendarEventFilter.Facility>>(it, object : TypeToken<List<CalendarEventFilter.Facility>>() {}.type) }.orEmpty()

    /** The facilities of [chainId], kept as the ones the filter offers. */
    fun loadChainFacilities(owner: LifecycleOwner, chainId: String) = api.load {
        api.get<List<FacilityItem>>("/facilities?chainId=${Uri.encode(chainId)}")
            .also { items -> setFacilities(owner, items.map(FacilityMapper::map)) }
    }

    /** Rates [event] (1-5 and a comment); the backend answers false when the member did not take the class. */
    fun rateClass(owner: LifecycleOwner, event: CalendarEvent, rating: Int, comment: String) = api.load {
        api.post<Boolean>(
            "/calendar/events/${Uri.encode(event.id)}/rating?day=${event.date?.toIntDate() ?: ""}",
            mapOf("rating" to rating, "comment" to comment)
        )
    }
}
