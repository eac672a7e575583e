/*
 * Builds an alert from a Serializable Params stored in the fragment's arguments. newInstance puts
 * the Params in, and onCreateDialog reads them back and wires every button to one click handler.
 * That handler forwards to whichever listener was set last. setOnActionListener and
 * setListener(Listener) wrap an action listener in a click listener that turns the button constant
 * into a string.
 */
package com.solnotor.mywellness.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

/** Alert with title, message, extra message, icon and up to three buttons; reports the button pressed. */
class MwAlertDialog : DialogFragment() {

    class Params : Serializable {
        internal var title: String? = null
        internal var message: String? = null
        internal var extraMessage: String? = null
        internal var icon = 0
        /**
         * Index 0 is positive, 1 is negative and 2 is neutral. A null label leaves that button
         * out.
         */
        internal val buttons = arrayOfNulls<String>(3)

        fun title(value: String?) = apply { title = value }
        fun message(value: String?) = apply { message = value }
        fun extraMessage(value: String?) = apply { extraMessage = value }
        fun icon(value: Int) = apply { icon = value }
        fun positiveButton(value: String?) = apply { buttons[0] = value }
        /**
         * Same as positiveButton.
         */
        fun positiveText(value: String?) = positiveButton(value)
        fun negativeButton(value: String?) = apply { buttons[1] = value }
        fun neutralButton(value: String?) = apply { buttons[2] = value }
    }

    /** Gets "positive", "negative" or "neutral". */
    fun interface OnActionListener {
        fun onAction(action: String?)
    }

    open class Listener : OnActionListener {
        override fun onAction(action: String?) {}
    }

    private var onClick: DialogInterface.OnClickListener? = null

    fun setListener(listener: DialogInterface.OnClickListener) = apply { onClick = listener }
    fun setListener(listener: Listener) = setOnActionListener(listener)
    /**
     * Any code other than positive or negative is reported as neutral.
     */
    fun setOnActionListener(listener: OnActionListener) = setListener(DialogInterface.OnClickListener { _, which ->
        listener.onAction(
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> "positive"
                DialogInterface.BUTTON_NEGATIVE -> "negative"
                else -> "neutral"
            }
        )
    })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val params = requireArguments().getSerializable(PARAMS) as Params
        // onClick is read at click time, so a listener set after the dialog is built still gets
        // the click. onClick is a plain field, so a recreated fragment has no listener until one
        // is set again.
        val click = DialogInterface.OnClickListener { dialog, which -> onClick?.onClick(dialog, which) }
        // The message and the extra message are joined by a blank line. When both are null the
        // message is empty.
        return AlertDialog.Builder(requireContext()).setTitle(params.title).setIcon(params.icon)
            .setMessage(listOfNotNull(params.message, params.extraMessage).joinToString("\n\n"))
            .setPositiveButton(params.buttons[0], click).setNegativeButton(params.buttons[1], click)
            .setNeutralButton(params.buttons[2], click).create()
    }

    companion object {
        private const val PARAMS = "params"

        /**
         * JvmStatic lets Java callers call newInstance on the class directly.
         */
        @JvmStatic fun newInstance(params: Params) = MwAlertDialog().apply { arguments = Bundle().apply { putSerializable(PARAMS, params) } }
    }
}
