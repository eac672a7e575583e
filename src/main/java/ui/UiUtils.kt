package ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.inputmethod.EditorInfo
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

object UiUtils {
    /** The up arrow tinted with [color]. */
    @JvmStatic fun getBackIcon(context: Context, color: Int): Drawable =
        AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material)!!.mutate()
            .also { DrawableCompat.setTint(it, color) }

    @JvmStatic fun isDarkColor(color: Int) = ColorUtils.calculateLuminance(color) < 0.5
}

object SearchViewHelper {
    /** Lets the search field take the toolbar's width and submit with the keyboard's search key. */
    @JvmStatic fun prepare(searchView: SearchView) {
        searchView.maxWidth = Int.MAX_VALUE
        searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }

    @JvmStatic fun style(searchView: SearchView) = prepare(searchView)
}
