package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacing] px above ([top]) and/or below ([bottom]) every item, and at its sides once edges are included. */
open class SpacingItemDecoration(
    protected val spacing: Int, protected val top: Boolean = true, protected val bottom: Boolean = false
) : RecyclerView.ItemDecoration() {
    private var edges = false

    fun setIncludeEdges(include: Boolean) = apply { edges = include }
    fun includeEdges(include: Boolean) = setIncludeEdges(include)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(if (edges) spacing else 0, if (top) spacing else 0, if (edges) spacing else 0, if (bottom) spacing else 0)
    }
}
