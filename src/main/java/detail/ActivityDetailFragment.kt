/*
 * Builds a single padded TextView from the name and position that newInstance stores in its
 * arguments.
 */
package detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity

/** The shortest detail of an activity of the training program: its name and its place in the program. */
class ActivityDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(inflater.context).apply {
            // Converts 16 dp to pixels; at a density of 2.0, that is 32 px of padding on every
            // side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.WHITE)
            // A clickable view consumes touches, so taps do not reach the views behind this
            // fragment.
            isClickable = true
            // The position is zero-based, so 0 shows as "#1". requireArguments() throws if the
            // fragment was not made through newInstance.
            text = "${requireArguments().getString(ARGS_NAME)}\n#${requireArguments().getInt(ARGS_POSITION) + 1}"
        }

    companion object {
        private const val ARGS_NAME = "args_activity_name"
        private const val ARGS_POSITION = "args_position"

        @JvmStatic fun newInstance(activity: PhysicalActivity, position: Int): Fragment =
            ActivityDetailFragment().apply { arguments = bundleOf(ARGS_NAME to activity.name, ARGS_POSITION to position) }
    }
}
