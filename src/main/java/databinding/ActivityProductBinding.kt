/*
 * Binds the product purchase screen: name, price and description texts, three policy entries, a
 * buy button and a loading view, plus the shared payments toolbar include.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solnotor.mywellness.myflex.R

/**
 * The constructor is public, so a root inflated elsewhere can be wrapped as well as one coming
 * from inflate().
 */
class ActivityProductBinding(val root: View) {
    /**
     * Wraps the view found under toolbarLayout, and PaymentsToolbarBinding expects that view to be
     * a Toolbar.
     */
    val toolbarLayout = PaymentsToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val productName: TextView = root.findViewById(R.id.productName)
    val productPrice: TextView = root.findViewById(R.id.productPrice)
    val productDescription: TextView = root.findViewById(R.id.productDescription)
    val salesConditions: View = root.findViewById(R.id.salesConditions)
    val cancellationPolicy: View = root.findViewById(R.id.cancellationPolicy)
    val liabilityDisclaimer: View = root.findViewById(R.id.liabilityDisclaimer)
    val buyButton: View = root.findViewById(R.id.buyButton)
    val loadingView: View = root.findViewById(R.id.loadingView)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = ActivityProductBinding(inflater.inflate(R.layout.activity_product, null, false))
    }
}
