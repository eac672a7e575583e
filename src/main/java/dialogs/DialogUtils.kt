package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solnotor.mywellness.myflex.R

object DialogUtils {
    /** Shows [message] (or the generic error) with an OK button; [onClose] runs however it is closed. */
    @JvmStatic fun showError(activity: Activity, message: String?, onClose: () -> Unit): AlertDialog =
        AlertDialog.Builder(activity).setMessage(if (message.isNullOrBlank()) activity.getString(R.string.common_generic_error) else message)
            .setPositiveButton(android.R.string.ok, null).setOnDismissListener { onClose() }.show()
}
