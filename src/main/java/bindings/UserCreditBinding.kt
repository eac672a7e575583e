/*
 * Holds the views of the user_credit layout, each found once by id from the root, so screen code
 * can fill them without repeated lookups. The status banner and the credit usage bar are wrapped
 * in their own binding classes around their included views. inflate creates the layout with no
 * parent, so the root's layout attributes in the XML are ignored. The container that the caller
 * adds root to decides its size.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.widget.ProgressButton
import databinding.PaymentsCreditsBarBinding
import databinding.PaymentsStatusBannerBinding

/**
 * root must be an inflated user_credit view, because every field is looked up from it during
 * construction.
 */
class UserCreditBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val collapsingToolbarLayout: CollapsingToolbarLayout = root.findViewById(R.id.collapsingToolbarLayout)
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val container: View = root.findViewById(R.id.container)
    val trialContainer: View = root.findViewById(R.id.trialContainer)
    val priceContainer: View = root.findViewById(R.id.priceContainer)
    val subscriptionImage: ImageView = root.findViewById(R.id.subscriptionImage)
    val productName: TextView = root.findViewById(R.id.productName)
    val productTitle: TextView = root.findViewById(R.id.productTitle)
    val productPrice: TextView = root.findViewById(R.id.productPrice)
    val productOriginalPrice: TextView = root.findViewById(R.id.productOriginalPrice)
    val productRecurring: TextView = root.findViewById(R.id.productRecurring)
    val statusBanner = PaymentsStatusBannerBinding(root.findViewById(R.id.statusBanner))
    val activeSubscriptionLayout: View = root.findViewById(R.id.activeSubscriptionLayout)
    val endSubscriptionLayout: View = root.findViewById(R.id.endSubscriptionLayout)
    val nextInvoiceContainer: View = root.findViewById(R.id.nextInvoiceContainer)
    val startDateView: TextView = root.findViewById(R.id.startDateView)
    val nextInvoiceDateView: TextView = root.findViewById(R.id.nextInvoiceDateView)
    val endDateView: TextView = root.findViewById(R.id.endDateView)
    val creditUsage = PaymentsCreditsBarBinding(root.findViewById(R.id.creditUsage))
    val permissionsLayout: View = root.findViewById(R.id.permissionsLayout)
    val permissionsList: RecyclerView = root.findViewById(R.id.permissionsList)
    val actionLabelView: TextView = root.findViewById(R.id.actionLabelView)
    val btnActionSubmitView: ProgressButton = root.findViewById(R.id.btnActionSubmitView)

    companion object {
        // Passing null as the parent with false keeps the new view detached. The caller must add
        // root to a container itself.
        @JvmStatic fun inflate(inflater: LayoutInflater) = UserCreditBinding(inflater.inflate(R.layout.user_credit, null, false))
    }
}
