/*
 * Wraps the included layouts that the payment screens share, and each class finds its children
 * under the include's root. Several fields are second names for the same view, so both names
 * return one object.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solnotor.mywellness.myflex.R

/** Hand-written bindings of the payment screens' included layouts (payments_toolbar, _empty, _status_banner, _credits_bar). */
/** [root] is the toolbar itself: an include's id replaces its root's. */
class PaymentsToolbarBinding(val root: View) {
    /**
     * This is a cast, not a lookup, so a root that is not a Toolbar throws ClassCastException when
     * the binding is constructed.
     */
    val toolbar = root as Toolbar
}

class PaymentsEmptyBinding(val root: View) {
    val addButton: Button = root.findViewById(R.id.emptyAction)
    /**
     * Holds the same object as addButton, so either name reaches the emptyAction button.
     */
    val actionButton = addButton
}

class PaymentsStatusBannerBinding(val root: View) {
    val statusText: TextView = root.findViewById(R.id.statusText)
    val statusIcon: ImageView = root.findViewById(R.id.statusIcon)
    val message = statusText
    val icon = statusIcon
}

class PaymentsCreditsBarBinding(root: View) {
    val creditsContainer = root
    val leftCredits: TextView = root.findViewById(R.id.leftCredits)
    val totalCredits: TextView = root.findViewById(R.id.totalCredits)
    val usedCredits: TextView = root.findViewById(R.id.usedCredits)
    val creditsBar: LinearLayout = root.findViewById(R.id.creditsBar)
    val creditsProgress: View = root.findViewById(R.id.creditsProgress)
    /**
     * Returns the root itself, just like creditsContainer; the aliases below likewise return the
     * same views as the fields above them.
     */
    val usageLayout = creditsContainer
    val remainingCount = leftCredits
    val totalLabel = totalCredits
    val usedLabel = usedCredits
    val progressBar = creditsBar
    val progressFill = creditsProgress
}
