/*
 * Stand-in for the calendar/agenda library com.marozzi.calgenda (no registry serves it), written for this
 * project from HistoryActivity's calls: the event type and the items handed to the view handlers.
 */
package com.marozzi.calgenda.model

import java.util.Date

/** Anything shown on the calendar: one dot on its day, one agenda row. */
interface Event {
    val id: String
    val date: Date
}

/** One cell of the month grid; [date] is null for the blanks before the 1st. */
class CalendarItem(val date: Date?, val events: List<Event>, val isSelected: Boolean, val isToday: Boolean)

class AgendaDayItem(val date: Date, val events: List<Event>)

class AgendaEventItem(val event: Event, val day: AgendaDayItem)
