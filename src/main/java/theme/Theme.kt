/*
 * Colour helpers built on the facility primary colour from utils. The status bar colour blends 20%
 * black into that colour. ThemeColors reads a separate main colour resource.
 */
package theme

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.solnotor.mywellness.myflex.R

object ThemeUtils {
    @JvmStatic fun getPrimaryColor(context: Context) = utils.getPrimaryColor(context)
    /** The primary colour darkened, as status bars are. */
    @JvmStatic fun getStatusBarColor(context: Context) = ColorUtils.blendARGB(getPrimaryColor(context), Color.BLACK, 0.2f)
}

object ThemeColors {
    @JvmStatic fun getMainColor(context: Context) = ContextCompat.getColor(context, R.color.main_colour)
}

object ThemeResolver {
    /**
     * Same value as ThemeUtils.getPrimaryColor.
     */
    @JvmStatic fun resolve(context: Context) = utils.getPrimaryColor(context)
}
