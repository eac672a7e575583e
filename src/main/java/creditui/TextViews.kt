/*
 * Turns the strike-through paint flag on or off for a TextView and leaves every other paint flag
 * as it was.
 */
package creditui

import android.graphics.Paint
import android.widget.TextView

fun TextView.strikeThrough(strike: Boolean) {
    paintFlags = if (strike) paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}
