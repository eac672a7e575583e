/*
 * Wraps the inflated claims layout and looks up its toolbar section, feedback field and send
 * button once, in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.widget.ProgressButton

class ActivityClaimsBinding(val root: View) {
    val toolbarLayout = PaymentsToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val feedbackInput: EditText = root.findViewById(R.id.feedbackInput)
    val sendButton: ProgressButton = root.findViewById(R.id.sendButton)

    companion object {
        // Inflated with no parent, so the root gets its layout params only when the caller
        // attaches it.
        @JvmStatic fun inflate(inflater: LayoutInflater) = ActivityClaimsBinding(inflater.inflate(R.layout.activity_claims, null, false))
    }
}
