/*
 * Binds the subscription detail screen. It holds a collapsing header with image, name, price,
 * recurrency and description; a status banner include; end, active and next date rows; and a
 * credits bar include. It also holds the payment method views, a permissions list, and an action
 * label with a progress submit button. Fields resolve once, in the constructor, and each include
 * is handed to its own binding class.
 */
package databinding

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

/**
 * The constructor is public, so a root from elsewhere can be wrapped as well.
 */
class UserSubscriptionBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val collapsingToolbar: CollapsingToolbarLayout = root.findViewById(R.id.collapsingToolbar)
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val container: View = root.findViewById(R.id.container)
    val llProcuctPriceContainer: View = root.findViewById(R.id.llProcuctPriceContainer)
    val subscriptionImage: ImageView = root.findViewById(R.id.subscriptionImage)
    val subscriptionName: TextView = root.findViewById(R.id.subscriptionName)
    val subscriptionPrice: TextView = root.findViewById(R.id.subscriptionPrice)
    val subscriptionRecurrency: TextView = root.findViewById(R.id.subscriptionRecurrency)
    val subscriptionDescription: TextView = root.findViewById(R.id.subscriptionDescription)
    /**
     * Wraps the status banner include, whose text is read as statusBanner.statusText or through
     * its alias statusBanner.message.
     */
    val statusBanner = PaymentsStatusBannerBinding(root.findViewById(R.id.statusBanner))
    /**
     * Three row views, for end, active and next, each paired with its own date TextView declared
     * below.
     */
    val endSubscriptionLayout: View = root.findViewById(R.id.endSubscriptionLayout)
    val activeSubscriptionLayout: View = root.findViewById(R.id.activeSubscriptionLayout)
    val nextSubscriptionLayout: View = root.findViewById(R.id.nextSubscriptionLayout)
    val endSubscriptionDate: TextView = root.findViewById(R.id.endSubscriptionDate)
    val activeSubscriptionDate: TextView = root.findViewById(R.id.activeSubscriptionDate)
    val nextSubscriptionDate: TextView = root.findViewById(R.id.nextSubscriptionDate)
    /**
     * Wraps the credits bar include, whose creditsContainer field is the include's root itself.
     */
    val creditsLayout = PaymentsCreditsBarBinding(root.findViewById(R.id.creditsLayout))
    val paymentLayout: View = root.findViewById(R.id.paymentLayout)
    /**
     * The payment method area is held as separate views: title, divider, info and change button,
     * plus the icon, label and expiry texts.
     */
    val paymentMethodTitle: View = root.findViewById(R.id.paymentMethodTitle)
    val paymentDivider: View = root.findViewById(R.id.paymentDivider)
    val paymentInfo: View = root.findViewById(R.id.paymentInfo)
    val paymentChangeButton: View = root.findViewById(R.id.paymentChangeButton)
    val paymentIcon: ImageView = root.findViewById(R.id.paymentIcon)
    val paymentMethodLabel: TextView = root.findViewById(R.id.paymentMethodLabel)
    val paymentExpire: TextView = root.findViewById(R.id.paymentExpire)
    val permissionsLayout: View = root.findViewById(R.id.permissionsLayout)
    val permissionsList: RecyclerView = root.findViewById(R.id.permissionsList)
    val actionLabelView: TextView = root.findViewById(R.id.actionLabelView)
    /**
     * Typed as ProgressButton, so its own methods can be reached without a cast.
     */
    val btnActionSubmitView: ProgressButton = root.findViewById(R.id.btnActionSubmitView)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = UserSubscriptionBinding(inflater.inflate(R.layout.user_subscription, null, false))
    }
}
