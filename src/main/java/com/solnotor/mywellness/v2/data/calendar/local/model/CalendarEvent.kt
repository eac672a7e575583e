package com.solnotor.mywellness.v2.data.calendar.local.model

/** One class of the facility's timetable (GET /calendar/events/{id}); [isLive] for a streamed class. */
data class CalendarEvent(val id: String = "", val name: String? = null, val isLive: Boolean = false)
