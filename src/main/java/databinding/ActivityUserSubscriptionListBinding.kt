/*
 * Holds a list screen's toolbar, list, swipe-refresh, empty-state and loading views, each looked
 * up once, when the binding is constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnotor.mywellness.myflex.R

/** Binds the same layout as the credit list (activity_user_credit_list). */
class ActivityUserSubscriptionListBinding(val root: View) {
    val toolbarLayout = PaymentsToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * The field is named swipeRefresh but reads the swipeRefreshLayout id, the same id the credit
     * list binding uses.
     */
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val emptyLayout = PaymentsEmptyBinding(root.findViewById(R.id.emptyLayout))
    val loadingView: View = root.findViewById(R.id.loadingView)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityUserSubscriptionListBinding(inflater.inflate(R.layout.activity_user_credit_list, null, false))
    }
}
