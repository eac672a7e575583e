/*
 * Builds a dialog from the arguments that newInstance stores in a Bundle. The activity name is the
 * title. The message is a string resource filled with name, move, calories and the formatted
 * duration. The image URL follows on its own line when there is one. The share button sends that
 * same text as plain text through the system chooser, with the name as subject.
 */
package share

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.common.model.PhysicalPropertyTypes
import utils.PhysicalPropertyFormatter

/** Shows an activity's summary and hands it to the system share sheet. */
class ShareActivityFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val name = args.getString(NAME).orEmpty()
        // Duration is in seconds, e.g. 3725 formats as 1:02:05; a blank image URL adds nothing to
        // the text.
        val text = getString(
            R.string.share_activity_text, name, args.getInt(MOVE), args.getInt(CALORIES),
            PhysicalPropertyFormatter.format(requireContext(), PhysicalPropertyTypes.Duration, args.getDouble(DURATION), null, null)
        ) + args.getString(IMAGE_URL).orEmpty().let { if (it.isBlank()) "" else "\n$it" }
        return AlertDialog.Builder(requireContext()).setTitle(name).setMessage(text)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.share_action) { _, _ ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, name)
                    .putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, getString(R.string.share_action)))
            }.create()
    }

    companion object {
        private const val IMAGE_URL = "imageUrl"
        private const val NAME = "name"
        private const val MOVE = "move"
        private const val CALORIES = "calories"
        private const val DURATION = "duration"

        @JvmStatic fun newInstance(id: String, imageUrl: String, name: String, move: Int, calories: Int, duration: Double) =
            ShareActivityFragment().apply {
                // Keeping the values in the arguments lets the dialog be rebuilt after the
                // fragment is recreated.
                arguments = Bundle().apply {
                    putString(IMAGE_URL, imageUrl); putString(NAME, name)
                    putInt(MOVE, move); putInt(CALORIES, calories); putDouble(DURATION, duration)
                }
            }
    }
}
