/*
 * Extends SpacingItemDecoration but pads only the list's outer ends and never the sides, so the
 * inherited edges setting has no effect here.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import decoration.SpacingItemDecoration

/** Pads only the first item's top and the last item's bottom. */
class EdgeSpacingItemDecoration(spacing: Int, top: Boolean, bottom: Boolean) : SpacingItemDecoration(spacing, top, bottom) {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items, position 0 gets the top spacing and position 4 gets the bottom spacing.
        outRect.set(0, if (top && position == 0) spacing else 0, 0, if (bottom && position == state.itemCount - 1) spacing else 0)
    }
}
