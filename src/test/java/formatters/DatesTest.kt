/*
 * Robolectric tests for the date helpers. DateParser reads server date strings and gives null for
 * other shapes, DateUtils converts between dates and year-month-day integer keys, and
 * DateFormatter formats with a pattern or with the app's context.
 */
package formatters

import helpers.DateParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.DateUtils

@RunWith(RobolectricTestRunner::class)
class DatesTest {
    @Test
    fun parsesServerDatesAndRejectsOthers() {
        // The two strings name the same instant with different offsets, so both parse to the same
        // milliseconds.
        assertEquals(1709802900000L, DateParser.parse("2024-03-07T10:15:00+01:00")!!.time)
        assertEquals(1709802900000L, DateParser.parse("2024-03-07T09:15:00Z")!!.time)
        assertEquals(20240307, DateUtils.toPartitionDate(DateParser.parse("2024-03-07")!!))
        // A time without an offset, like a slash-separated date, gives null.
        assertNull(DateParser.parse("2024-03-07T10:15"))
        assertNull(DateParser.parse("07/03/2024"))
    }

    @Test
    fun dayKeysAndFormats() {
        val day = DateUtils.fromPartitionDate(20241231).time
        assertEquals(20241231, DateUtils.toPartitionDate(day))
        assertEquals("31/12/2024 00:00", DateFormatter.format(day, "dd/MM/yyyy HH:mm"))
        // The expected strings follow Robolectric's default locale.
        assertEquals("Dec 31, 2024", DateFormatter.format(day, RuntimeEnvironment.getApplication()))
        assertEquals("", DateFormatter.formatDate(RuntimeEnvironment.getApplication(), null))
    }
}
