/*
 * Inflates activity_class_rating and looks up each view it needs once, in the constructor, so a
 * screen reads them as fields. They cover a rating form with its inputs and send control, a
 * separate success panel with its own text and done control, and a StateView for loading and
 * error.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.widget.StateView

/** View binding of layout activity_class_rating (hand-written: no Android Gradle plugin here). */
class ActivityClassRatingBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val stateView: StateView = root.findViewById(R.id.state_view)
    val ratingForm: View = root.findViewById(R.id.rating_form)
    val classInfo: TextView = root.findViewById(R.id.class_info)
    val ratingBar: RatingBar = root.findViewById(R.id.rating_bar)
    val comment: EditText = root.findViewById(R.id.comment)
    val sendButton: View = root.findViewById(R.id.send_button)
    val successView: View = root.findViewById(R.id.success_view)
    val successText: TextView = root.findViewById(R.id.success_text)
    val doneButton: View = root.findViewById(R.id.done_button)

    companion object {
        // The private constructor leaves inflate as the only entry point, so root is always this
        // layout, inflated with no parent.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityClassRatingBinding(inflater.inflate(R.layout.activity_class_rating, null, false))
    }
}
