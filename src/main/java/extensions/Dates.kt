/*
 * Date helpers; calendarField reads a field through a Calendar set to the default time zone.
 */
package extensions

import formatters.DateFormatter
import utils.DateUtils
import java.util.Calendar
import java.util.Date

fun Date.toIntDate() = DateUtils.toPartitionDate(this)
fun Date.calendarField(field: Int) = Calendar.getInstance().also { it.time = this }.get(field)
fun Date.toFormattedString(pattern: String) = DateFormatter.format(this, pattern)
