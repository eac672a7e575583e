/*
 * Converts between dates and yyyyMMdd integer day keys in the default time zone, and forwards
 * formatting to DateFormatter.
 */
package utils

import android.content.Context
import formatters.DateFormatter
import java.util.Calendar
import java.util.Date

object DateUtils {
    /** The day key yyyyMMdd, e.g. 20240105. */
    @JvmStatic fun toPartitionDate(date: Date): Int {
        val c = Calendar.getInstance().also { it.time = date }
        // Calendar months start at 0, hence the +1: the 9th of March (month index 2) in year Y
        // gives Y*10000 + 3*100 + 9.
        return c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]
    }

    /** Midnight of the day key's day. */
    @JvmStatic fun fromPartitionDate(day: Int): Calendar =
        Calendar.getInstance().also { it.clear(); it.set(day / 10000, day / 100 % 100 - 1, day % 100) }

    @JvmStatic fun formatDate(context: Context, date: Date?) = DateFormatter.formatDate(context, date)
    @JvmStatic fun formatTime(time: Long) = DateFormatter.formatTime(time)
}
