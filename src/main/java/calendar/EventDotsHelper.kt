/*
 * Builds and fills the day cells of a calgenda calendar grid in code. getCalendarViewHolder
 * assembles each cell as a vertical LinearLayout with a square day label over a small dot.
 * bindCalendarView styles that cell for one CalendarItem: bold for today, a filled primary-colour
 * circle with primary text colour when selected, and the dot when the day has events.
 */
package calendar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.marozzi.calgenda.adapter.CalendarViewHandler
import com.marozzi.calgenda.model.CalendarItem
import utils.getAccentColor
import utils.getPrimaryColor
import utils.getPrimaryTextColor
import java.util.Calendar

/** Month grid cells of the history calendar: the day number, a dot under days with activities. */
class EventDotsHelper(private val context: Context) : CalendarViewHandler {

    /**
     * Pixels per dp. Each size below is a dp value times this, so 32 dp on a density-2 screen
     * gives a 64-pixel day label.
     */
    private val density = context.resources.displayMetrics.density

    private class Holder(view: LinearLayout, val day: TextView, val dot: View) : RecyclerView.ViewHolder(view)

    override fun getCalendarViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val size = (32 * density).toInt()
        val day = TextView(context).apply { gravity = Gravity.CENTER }
        val dot = View(context).apply {
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(getAccentColor(context)) }
        }
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
            addView(day, size, size)
            // The dot is 6 dp square and drawn as an oval in the accent colour.
            addView(dot, (6 * density).toInt(), (6 * density).toInt())
        }
        return Holder(cell, day, dot)
    }

    override fun bindCalendarView(item: CalendarItem, holder: RecyclerView.ViewHolder) {
        // The cast holds only for holders made by getCalendarViewHolder.
        holder as Holder
        // A null date leaves the label empty. Otherwise it shows the day of the month, for example
        // 7 for the seventh.
        holder.day.text = item.date?.let { Calendar.getInstance().apply { time = it }[Calendar.DATE].toString() }.orEmpty()
        holder.day.setTypeface(null, if (item.isToday) Typeface.BOLD else Typeface.NORMAL)
        holder.day.background = if (item.isSelected)
            GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(getPrimaryColor(context)) } else null
        holder.day.setTextColor(if (item.isSelected) getPrimaryTextColor(context) else Color.BLACK)
        // INVISIBLE rather than GONE keeps the dot's space, so cells with and without events have
        // the same height.
        holder.dot.visibility = if (item.events.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
