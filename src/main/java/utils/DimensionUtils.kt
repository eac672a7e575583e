/*
 * Pixel conversions rounded to the nearest integer, a clamp and an alpha setter.
 */
package utils

import android.content.Context
import android.content.res.Resources
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object DimensionUtils {
    /**
     * Uses the system display metrics, so it needs no Context: with density 2.75, dp(10) is 27.5,
     * rounded to 28.
     */
    @JvmStatic fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density).roundToInt()
    @JvmStatic fun dpToPx(value: Float, context: Context) = (value * context.resources.displayMetrics.density).roundToInt()
    @JvmStatic fun clamp(value: Int, min: Int, max: Int) = value.coerceIn(min, max)
    /** [color] with the alpha given as two hex digits, e.g. "28". */
    @JvmStatic fun withAlpha(color: Int, hexAlpha: String) = ColorUtils.setAlphaComponent(color, hexAlpha.toInt(16))
}
