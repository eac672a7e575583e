/*
 * View helpers: show and hide use VISIBLE and GONE, and the other names are aliases for them. The
 * file also has pixel-size lookups and a conversion from a menu to a list.
 */
package extensions

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.DimenRes

fun View.show() { visibility = View.VISIBLE }
fun View.hide() { visibility = View.GONE }
fun View.makeVisible() = show()
fun View.makeHidden() = hide()

fun View.setVisible(visible: Boolean) { visibility = if (visible) View.VISIBLE else View.GONE }

/**
 * Both this function and View.setVisible compile to a static setVisible(View, boolean), so this
 * one needs its own JVM name; a null view is ignored.
 */
@JvmName("setVisibleOf")
fun setVisible(view: View?, visible: Boolean) { view?.setVisible(visible) }

fun View.rotate(degrees: Float) { rotation = degrees }

fun View.dimenPx(@DimenRes id: Int) = resources.getDimensionPixelSize(id)
fun getDimensionPixelSize(context: Context, @DimenRes id: Int) = context.resources.getDimensionPixelSize(id)

object MenuExtensions {
    @JvmStatic fun toItemList(menu: Menu): List<MenuItem> = (0 until menu.size()).map(menu::getItem)
}
