/*
 * Static wrappers so Java callers can use the View extensions show, hide and dimenPx.
 */
package utils

import android.view.View
import androidx.annotation.DimenRes
import extensions.dimenPx
import extensions.hide
import extensions.show

object ViewExtensions {
    @JvmStatic fun show(view: View) = view.show()
    @JvmStatic fun hide(view: View) = view.hide()
    @JvmStatic fun dimensionPixels(view: View, @DimenRes id: Int) = view.dimenPx(id)
}
