package menus

import android.view.MenuItem
import androidx.core.graphics.drawable.DrawableCompat

object MenuItems {
    /**
     * mutate keeps the tint from reaching other users of the same drawable.
     */
    @JvmStatic fun tint(item: MenuItem, color: Int) {
        item.icon = item.icon?.let { DrawableCompat.wrap(it.mutate()).apply { DrawableCompat.setTint(this, color) } }
    }
}
