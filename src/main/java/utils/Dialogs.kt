/*
 * Two ways to show a confirmation AlertDialog at once. One takes string texts, an optional neutral
 * button and a callback with no arguments. The other takes string resources and a callback that
 * receives the dialog.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object ConfirmDialogs {
    /**
     * Negative and neutral buttons only dismiss; a null neutral text leaves that button out.
     */
    @JvmStatic fun show(
        context: Context, title: String?, message: String?, negative: String, neutral: String?, positive: String,
        onPositive: () -> Unit
    ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setNegativeButton(negative, null).setNeutralButton(neutral, null)
        .setPositiveButton(positive) { _, _ -> onPositive() }.show()
}

fun Activity.showConfirmDialog(
    @StringRes title: Int, @StringRes message: Int, @StringRes positive: Int, onConfirm: (DialogInterface) -> Unit,
    @StringRes negative: Int
): AlertDialog = AlertDialog.Builder(this).setTitle(title).setMessage(message)
    .setNegativeButton(negative, null).setPositiveButton(positive) { dialog, _ -> onConfirm(dialog) }.show()
