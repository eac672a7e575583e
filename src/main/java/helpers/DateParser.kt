/*
 * Strictly parses an ISO-style date-time with an offset, or a plain date, trying those formats in
 * that order.
 */
package helpers

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateParser {
    /** Parses "2024-01-05T10:00:00+01:00" or "2024-01-05"; null for anything else. */
    @JvmStatic fun parse(text: String): Date? = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd").firstNotNullOfOrNull {
        val position = ParsePosition(0)
        // The position must reach the end of the text, so text with trailing characters after a
        // valid prefix gives null.
        SimpleDateFormat(it, Locale.US).apply { isLenient = false }.parse(text, position)?.takeIf { position.index == text.length }
    }
}
