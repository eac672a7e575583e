/*
 * Colour lookups from resources: the header colour and primaryColor both return the facility
 * primary colour. The primary text colour is white when the primary colour's luminance is below
 * 0.5 and black otherwise.
 */
package utils

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.solnotor.mywellness.myflex.R
import ui.UiUtils

fun getPrimaryColor(context: Context) = ContextCompat.getColor(context, R.color.color_facility_primary)
fun getAccentColor(context: Context) = ContextCompat.getColor(context, R.color.accent_colour)
fun getHeaderColor(context: Context) = getPrimaryColor(context)
fun primaryColor(context: Context) = getPrimaryColor(context)

/** Text colour readable on the primary colour. */
fun getPrimaryTextColor(context: Context) = if (UiUtils.isDarkColor(getPrimaryColor(context))) Color.WHITE else Color.BLACK
fun Context.primaryTextColor() = getPrimaryTextColor(this)
