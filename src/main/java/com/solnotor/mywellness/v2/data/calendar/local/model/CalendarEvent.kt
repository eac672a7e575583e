package com.solnotor.mywellness.v2.data.calendar.local.model

import java.io.Serializable
import java.util.Date

/** One class of the facility's timetable (GET /calendar/events/{id}); [isLive] for a streamed class. */
data class CalendarEvent(
    val id: String = "", val name: String? = null, val isLive: Boolean = false,
    val facilityId: String? = null, val date: Date? = null, val endDate: Date? = null,
    val category: String? = null, val trainer: String? = null, val level: String? = null, val place: String? = null
) : Serializable
