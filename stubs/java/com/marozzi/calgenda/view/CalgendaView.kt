/*
 * Stand-in for com.marozzi.calgenda.view.CalgendaView (no registry serves the library), written for this
 * project from HistoryActivity's calls: setHeaderColors, init with the two view handlers and the date range,
 * setListener(CalgendaListener) with onMonthChange (month shown) and onInitDone, goToToday (back to
 * today), addEvents. It shows a header with paging arrows and weekday names, a month grid (one dot per day
 * with events, via the CalendarViewHandler) and an agenda of the shown month (via the AgendaViewHandler):
 * each day with events (or the selected day marked empty), scrolled to the selected day.
 */
package com.marozzi.calgenda.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.marozzi.calgenda.adapter.AgendaViewHandler
import com.marozzi.calgenda.adapter.CalendarViewHandler
import com.marozzi.calgenda.model.AgendaDayItem
import com.marozzi.calgenda.model.AgendaEventItem
import com.marozzi.calgenda.model.CalendarItem
import com.marozzi.calgenda.model.Event
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date

class CalgendaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface CalgendaListener {
        /** Init done. */
        fun onInitDone()

        /** A month is shown; [newMonth] is its first day. */
        fun onMonthChange(newMonth: Date)
    }

    private var listener: CalgendaListener? = null
    private lateinit var calendarHandler: CalendarViewHandler
    private lateinit var agendaHandler: AgendaViewHandler
    private var first = month(Date())
    private var last = month(Date())
    private var firstDayOfWeek = Calendar.SUNDAY
    private val events = LinkedHashMap<String, Event>()

    private var currentMonth: Date = first.time
    private var selectedDate: Date = Date()
    private var weekdaysColor = Color.BLACK
    private var weekendColor = Color.BLACK

    private val header = LinearLayout(context)
    private val prev = arrow("‹") { page(-1) }
    private val next = arrow("›") { page(1) }
    private val weekdays = List(7) { TextView(context).apply { gravity = Gravity.CENTER } }
    private val grid = RecyclerView(context)
    private val agenda = RecyclerView(context)
    private var agendaRows = listOf<Any>()

    init {
        orientation = VERTICAL
        header.gravity = Gravity.CENTER_VERTICAL
        header.addView(prev)
        weekdays.forEach { header.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        header.addView(next)
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        grid.layoutManager = GridLayoutManager(context, 7)
        grid.isNestedScrollingEnabled = false
        addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        agenda.layoutManager = LinearLayoutManager(context)
        addView(agenda, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setListener(listener: CalgendaListener) {
        this.listener = listener
    }

    /** Header colours; [padding] (px) pads the header row; [alpha] applies to the weekday names. */
    fun setHeaderColors(background: Int, weekdaysColor: Int, weekendColor: Int, padding: Int, alpha: Float) {
        header.setBackgroundColor(background)
        header.setPadding(padding, padding, padding, padding)
        this.weekdaysColor = weekdaysColor
        this.weekendColor = weekendColor
        weekdays.forEach { it.alpha = alpha }
        prev.setTextColor(weekdaysColor)
        next.setTextColor(weekdaysColor)
        styleWeekdays()
    }

    private fun styleWeekdays() {
        val names = DateFormatSymbols.getInstance().shortWeekdays
        weekdays.forEachIndexed { i, label ->
            val day = (firstDayOfWeek - 1 + i) % 7 + 1
            label.text = names[day]
            label.setTextColor(if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) weekendColor else weekdaysColor)
        }
    }

    /** Shows the months from [start] to [end], opening on today's month (or the last one). */
    fun init(
        calendarHandler: CalendarViewHandler, agendaHandler: AgendaViewHandler,
        start: Date, end: Date, firstDayOfWeek: Int, events: List<Event>
    ) {
        this.calendarHandler = calendarHandler
        this.agendaHandler = agendaHandler
        this.firstDayOfWeek = firstDayOfWeek
        first = month(start)
        last = month(end)
        styleWeekdays()
        grid.adapter = GridAdapter()
        agenda.adapter = AgendaAdapter()
        events.forEach { this.events[it.id] = it }
        listener?.onInitDone()
        currentMonth = Date(0)
        goToToday()
    }

    /** Back to today: its month and day (clamped to the range). */
    fun goToToday() {
        val today = Date()
        show(month(today).let { if (it.before(first)) first else if (it.after(last)) last else it }, today)
    }

    /** Adds (or replaces, by id) events; [moveToCurrentDay] also goes back to today. */
    fun addEvents(events: List<Event>, moveToCurrentDay: Boolean) {
        events.forEach { this.events[it.id] = it }
        if (moveToCurrentDay) goToToday() else refresh()
    }

    private fun page(delta: Int) {
        val target = (currentCal().clone() as Calendar).apply { add(Calendar.MONTH, delta) }
        if (!target.before(first) && !target.after(last)) show(target, target.time)
    }

    private fun show(month: Calendar, selected: Date) {
        val changed = month.time != currentMonth
        currentMonth = month.time
        selectedDate = selected
        refresh()
        if (changed) listener?.onMonthChange(currentMonth)
    }

    private fun refresh() {
        prev.alpha = if (currentCal().after(first)) 1f else 0.3f
        next.alpha = if (currentCal().before(last)) 1f else 0.3f
        val days = monthDays().filter { dayEvents(it).isNotEmpty() }
        agendaRows = days.flatMap { day ->
            val item = AgendaDayItem(day, dayEvents(day))
            listOf(item) + item.events.map { AgendaEventItem(it, item) }
        }.ifEmpty { listOf(AgendaDayItem(selectedDate, emptyList()), selectedDate) }
        grid.adapter?.notifyDataSetChanged()
        agenda.adapter?.notifyDataSetChanged()
        val selectedRow = agendaRows.indexOfFirst { it is AgendaDayItem && !it.date.before(day(selectedDate).time) }
        if (selectedRow >= 0) agenda.scrollToPosition(selectedRow)
    }

    private fun currentCal() = Calendar.getInstance().apply { time = currentMonth }

    private fun monthDays(): List<Date> {
        val cal = currentCal()
        return List(cal.getActualMaximum(Calendar.DAY_OF_MONTH)) { i ->
            (cal.clone() as Calendar).apply { add(Calendar.DATE, i) }.time
        }
    }

    /** The grid: blanks up to the first weekday, then the month's days. */
    private fun cells(): List<Date?> {
        val blanks = (currentCal()[Calendar.DAY_OF_WEEK] - firstDayOfWeek + 7) % 7
        return List(blanks) { null } + monthDays()
    }

    private fun dayEvents(day: Date) = events.values.filter { sameDay(it.date, day) }.sortedBy { it.date }

    private fun arrow(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        textSize = 22f
        setPadding(24, 0, 24, 0)
        setTextColor(Color.BLACK)
        setOnClickListener { onClick() }
    }

    private inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cells().size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            calendarHandler.getCalendarViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val date = cells()[position]
            val item = CalendarItem(
                date, date?.let { dayEvents(it) }.orEmpty(),
                date != null && sameDay(date, selectedDate), date != null && sameDay(date, Date())
            )
            calendarHandler.bindCalendarView(item, holder)
            holder.itemView.setOnClickListener { if (date != null) show(month(date), date) }
        }
    }

    private inner class AgendaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = agendaRows.size
        override fun getItemViewType(position: Int) = when (agendaRows[position]) {
            is AgendaDayItem -> 0
            is AgendaEventItem -> 1
            else -> 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                0 -> agendaHandler.getAgendaDayHeaderHolder(inflater, parent)
                1 -> agendaHandler.getAgendaEventHolder(inflater, parent)
                else -> agendaHandler.getAgendaEmptyEventHolder(inflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = agendaRows[position]) {
                is AgendaDayItem -> agendaHandler.bindAgendaDayHeader(row, holder)
                is AgendaEventItem -> agendaHandler.bindAgendaEvent(row, holder)
                else -> agendaHandler.bindAgendaEmptyEvent(AgendaDayItem(row as Date, emptyList()), holder)
            }
        }
    }

    private companion object {
        fun day(date: Date): Calendar = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        fun month(date: Date): Calendar = day(date).apply { set(Calendar.DATE, 1) }

        fun sameDay(a: Date, b: Date): Boolean {
            val x = Calendar.getInstance().apply { time = a }
            val y = Calendar.getInstance().apply { time = b }
            return x[Calendar.YEAR] == y[Calendar.YEAR] && x[Calendar.DAY_OF_YEAR] == y[Calendar.DAY_OF_YEAR]
        }
    }
}
