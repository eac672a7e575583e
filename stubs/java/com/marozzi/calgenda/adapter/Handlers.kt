/*
 * Stand-in for com.marozzi.calgenda (see model/Models.kt): the two handlers that make and fill the views
 * of the month grid and of the agenda.
 */
package com.marozzi.calgenda.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.marozzi.calgenda.model.AgendaDayItem
import com.marozzi.calgenda.model.AgendaEventItem
import com.marozzi.calgenda.model.CalendarItem

interface CalendarViewHandler {
    fun getCalendarViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
    fun bindCalendarView(item: CalendarItem, holder: RecyclerView.ViewHolder)
}

interface AgendaViewHandler {
    fun getAgendaDayHeaderHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
    fun getAgendaEmptyEventHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
    fun getAgendaEventHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
    fun bindAgendaDayHeader(item: AgendaDayItem, holder: RecyclerView.ViewHolder)
    fun bindAgendaEmptyEvent(item: AgendaDayItem, holder: RecyclerView.ViewHolder)
    fun bindAgendaEvent(item: AgendaEventItem, holder: RecyclerView.ViewHolder)
}
