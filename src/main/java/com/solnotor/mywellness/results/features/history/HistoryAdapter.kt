/*
 * Supplies the Calgenda agenda with its row holders and binds them. Every row kind is a plain
 * padded TextView built in code: bold for day headers, dark grey for events and empty days. Day
 * headers show the formatted date, and empty days show a fixed string. Event rows show the
 * activity's time and name, and a tap goes to Listener.onActivityClick.
 */
package com.solnotor.mywellness.results.features.history

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.marozzi.calgenda.adapter.AgendaViewHandler
import com.marozzi.calgenda.model.AgendaDayItem
import com.marozzi.calgenda.model.AgendaEventItem
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import formatters.DateFormatter

/** Agenda rows of the history calendar: a header per day, one row per activity (tap: [Listener]). */
class HistoryAdapter(private val context: Context, private val listener: Listener) : AgendaViewHandler {

    interface Listener {
        fun onListEnd()
        fun onListStart()
        fun onActivityClick(activity: Activity)
    }

    /**
     * 12 dp in pixels, computed once per adapter and shared by every row.
     */
    private val padding = (12 * context.resources.displayMetrics.density).toInt()

    /**
     * Rows are built in code rather than inflated, so each call wraps a fresh TextView with
     * MATCH_PARENT width set through RecyclerView.LayoutParams.
     */
    private fun row(bold: Boolean) = object : RecyclerView.ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(padding, padding, padding, padding)
        // Bold rows keep the default text colour; only non-bold rows get dark grey.
        if (bold) setTypeface(null, Typeface.BOLD) else setTextColor(Color.DKGRAY)
    }) {}

    override fun getAgendaDayHeaderHolder(inflater: LayoutInflater, parent: ViewGroup) = row(true)
    override fun getAgendaEmptyEventHolder(inflater: LayoutInflater, parent: ViewGroup) = row(false)
    override fun getAgendaEventHolder(inflater: LayoutInflater, parent: ViewGroup) = row(false)

    override fun bindAgendaDayHeader(item: AgendaDayItem, holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).text = DateFormatter.format(item.date, context)
    }

    override fun bindAgendaEmptyEvent(item: AgendaDayItem, holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).setText(R.string.history_no_activities)
    }

    override fun bindAgendaEvent(item: AgendaEventItem, holder: RecyclerView.ViewHolder) {
        // Every event handed to the agenda must be an Activity; any other Event type throws
        // ClassCastException here.
        val activity = item.event as Activity
        (holder.itemView as TextView).text = "${DateFormatter.formatTime(activity.date.time)}  ${activity.name}"
        // The listener is set again on each bind, replacing the previous item's, so a recycled row
        // reports the activity it now shows.
        holder.itemView.setOnClickListener { listener.onActivityClick(activity) }
    }
}
