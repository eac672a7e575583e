/*
 * Wraps the coaches screen's layout and finds its toolbar, list and swipe-to-refresh views once,
 * in the constructor. inflate() builds the root without a parent, so the caller must attach it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnotor.mywellness.myflex.R

/** View binding of coach_activity_coaches. */
class ActivityCoachesBinding private constructor(val root: View) {
    val toolbarLayout = ToolbarLayout(root.findViewById(R.id.toolbar))
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)

    /**
     * Keeps the toolbar one level down, so callers reach it as toolbarLayout.toolbar.
     */
    class ToolbarLayout(val toolbar: Toolbar)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityCoachesBinding(inflater.inflate(R.layout.coach_activity_coaches, null, false))
    }
}
