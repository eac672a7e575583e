/*
 * Keeps the collapse fraction from the last scroll event and redraws from it in refresh. Every
 * setter also calls refresh, so new menu items or a change of the enabled flag show at once.
 * Subclasses get each scroll event through onScrollPercentChanged after the redraw.
 */
package appbar

import android.app.Activity
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import com.solnotor.mywellness.support.AppBarLayoutListener
import utils.getPrimaryColor
import utils.getPrimaryTextColor

/**
 * Fades the toolbar to [accentColor] as the header collapses, fades [contentViews] out, and turns the
 * toolbar icons from white to the primary text colour past 70%.
 */
open class ToolbarScrollListener(
    private val activity: Activity,
    private val accentColor: Int = getPrimaryColor(activity),
    private val contentViews: List<View> = emptyList(),
    private val toolbar: Toolbar? = null
) : AppBarLayoutListener() {
    private var enabled = true
    private var menuItems: List<MenuItem> = emptyList()
    /**
     * Fraction collapsed. refresh maps it to toolbar alpha as fraction times 255, so 0.5 gives
     * 127.
     */
    private var fraction = 0f

    override fun onScrollChanged(verticalOffset: Int, totalScrollRange: Int, scrollRange: Int, percentage: Float) {
        fraction = percentage
        refresh()
        onScrollPercentChanged(verticalOffset, totalScrollRange, scrollRange, percentage)
    }

    open fun onScrollPercentChanged(currentScroll: Int, totalScroll: Int, verticalOffset: Int, percent: Float) {}

    fun refresh() {
        // While disabled, the views keep their last colours. Turning it back on through setEnabled
        // redraws at the stored fraction.
        if (!enabled) return
        toolbar?.setBackgroundColor(ColorUtils.setAlphaComponent(accentColor, (fraction * 255).toInt()))
        contentViews.forEach { it.alpha = 1 - fraction }
        // The test is strict, so at exactly 0.7 the icons stay white.
        val iconColor = if (fraction > 0.7f) getPrimaryTextColor(activity) else Color.WHITE
        // mutate gives the drawable its own state, so the tint does not change other users of the
        // same drawable resource.
        toolbar?.navigationIcon?.mutate()?.setTint(iconColor)
        toolbar?.overflowIcon?.mutate()?.setTint(iconColor)
        menuItems.forEach { it.icon?.mutate()?.setTint(iconColor) }
    }

    fun update() = refresh()

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        refresh()
    }

    fun enableColorChange(enabled: Boolean) = setEnabled(enabled)
    fun setActive(enabled: Boolean) = setEnabled(enabled)

    fun setMenuItems(items: List<MenuItem>) {
        // Items set here are tinted again on every later refresh.
        menuItems = items
        refresh()
    }
}
