/*
 * Shows and hides a full-screen progress dialog that cannot be cancelled, found by one fragment
 * tag. show adds it only when nothing is found under that tag and the state is not saved. hide and
 * dismiss look it up by the same tag, so these helpers handle at most one instance at a time.
 */
package com.solnotor.mywellness.dialogs

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** A full-screen progress indicator the user cannot dismiss. */
class MwLoadingDialogFullscreen : DialogFragment() {
    enum class Style { Default }

    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // A translucent black backdrop behind the spinner.
            setBackgroundColor(0x99000000.toInt())
            addView(ProgressBar(context))
            // The text line is added only when a message was given.
            arguments?.getString(MESSAGE)?.let { addView(TextView(context).apply { text = it; setTextColor(Color.WHITE) }) }
        }
        return Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).apply { setContentView(content) }
    }

    companion object {
        private const val TAG = "MwLoadingDialogFullscreen"
        private const val MESSAGE = "message"

        /** Does nothing while one is shown or once the state is saved. */
        @JvmStatic @JvmOverloads
        fun show(fragmentManager: FragmentManager, style: Style = Style.Default, message: String? = null) {
            // Committing the dialog after the state is saved would throw, so show returns instead.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(TAG) != null) return
            MwLoadingDialogFullscreen().apply { arguments = Bundle().apply { putString(MESSAGE, message) } }
                .show(fragmentManager, TAG)
        }

        @JvmStatic fun show(activity: FragmentActivity) = show(activity.supportFragmentManager)

        /**
         * dismissAllowingStateLoss also works after the state is saved. When no dialog is found,
         * nothing happens.
         */
        @JvmStatic fun hide(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(TAG) as DialogFragment?)?.dismissAllowingStateLoss()
        }

        /** Safe from any thread: the dialog is hidden on the main thread. */
        @JvmStatic fun dismiss(activity: FragmentActivity) {
            // Because the hide is posted, the dialog may still be showing when dismiss returns.
            Handler(Looper.getMainLooper()).post { hide(activity.supportFragmentManager) }
        }
    }
}
