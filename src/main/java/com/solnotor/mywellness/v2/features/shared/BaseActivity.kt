/*
 * Gives the screens that extend it shared helpers: toolbar setup, short toasts, a full-screen
 * state overlay, alert dialogs, fragment swaps and up navigation. The error helpers all funnel
 * into showError, which falls back to the generic error string. The overlay is inflated into the
 * content frame the first time it is needed and reused after that. setLoading and showErrorState
 * only switch which of its two children is visible, and hideLoading only hides it. Dialogs are
 * shown only while canShowDialogs holds.
 */
package com.solnotor.mywellness.v2.features.shared

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solnotor.mywellness.dialogs.MwAlertDialog
import com.solnotor.mywellness.myflex.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Installs the toolbar as the action bar first, because supportActionBar is null until then
     * and the flags would be lost; showHome and showTitle default to on.
     */
    fun setupToolbar(toolbar: Toolbar, homeAsUp: Boolean, showHome: Boolean = true, showTitle: Boolean = true) {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(homeAsUp)
            setDisplayShowHomeEnabled(showHome)
            setDisplayShowTitleEnabled(showTitle)
        }
    }

    fun setSupportActionBarColor(color: Int) = supportActionBar?.setBackgroundDrawable(ColorDrawable(color))

    fun appColors() = AppColors(this)

    fun showMessage(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * Null, empty or whitespace-only text falls back to the generic error string;
     * showErrors(emptyList()), for example, passes null here.
     */
    open fun showError(message: String? = null) =
        showMessage(if (message.isNullOrBlank()) getString(R.string.common_generic_error) else message)

    /**
     * Both names show the generic error.
     */
    fun showGenericError() = showError()
    fun toastFail() = showError()
    /**
     * Only the first error is shown; a null or empty list gives the generic error.
     */
    fun showErrors(errors: List<String>?) = showError(errors?.firstOrNull())

    /** Covers the screen with the error message. */
    fun showErrorState() = showOverlay(false)
    /**
     * Three more names for showErrorState.
     */
    fun onLoadFailed() = showErrorState()
    fun showLoadError() = showErrorState()
    fun handleError() = showErrorState()

    /** Covers the screen with a progress indicator only. */
    fun setLoading() = showOverlay(true)

    open fun hideLoading() {
        findViewById<View>(R.id.base_state_overlay)?.visibility = View.GONE
    }

    /**
     * Looks the overlay up by id first, so repeated calls reuse one view. Only when it is missing
     * is it inflated (attachToRoot false, then added by hand) into the content frame. It is added
     * last there, so it is drawn over the layout.
     */
    private fun showOverlay(progress: Boolean) {
        val overlay = findViewById<View>(R.id.base_state_overlay) ?: findViewById<ViewGroup>(android.R.id.content).let {
            LayoutInflater.from(this).inflate(R.layout.base_state_overlay, it, false).also { view -> it.addView(view) }
        }
        overlay.visibility = View.VISIBLE
        // progress true shows only the spinner and false shows only the message, so the two never
        // show together.
        overlay.findViewById<View>(R.id.base_state_progress).visibility = if (progress) View.VISIBLE else View.GONE
        overlay.findViewById<TextView>(R.id.base_state_message).visibility = if (progress) View.GONE else View.VISIBLE
    }

    fun showAlertDialog(
        tag: String, title: String?, message: String?, positive: String?, negative: String?, neutral: String?,
        listener: MwAlertDialog.Listener?
    ) {
        // Returns without showing anything while the activity is finishing or destroyed, or once
        // its state is saved. Showing a dialog fragment after the state is saved throws.
        if (!canShowDialogs()) return
        val dialog = MwAlertDialog.newInstance(
            MwAlertDialog.Params().title(title).message(message)
                .positiveButton(positive).negativeButton(negative).neutralButton(neutral)
        )
        listener?.let { dialog.setListener(it) }
        dialog.show(supportFragmentManager, tag)
    }

    fun showDialog(
        tag: String, message: String?, positive: String?, negative: String?, neutral: String?,
        listener: MwAlertDialog.Listener?
    ) = showAlertDialog(tag, null, message, positive, negative, neutral, listener)

    fun canShowDialogs() = !isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved

    fun isNetworkAvailable() = utils.isOnline(this)

    /**
     * commit is asynchronous: the new fragment is attached when the transaction runs, not when
     * this returns.
     */
    fun replaceFragment(fragment: Fragment, @IdRes containerId: Int) =
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home/up item is handled here, by acting as the back button; every other item
        // goes to the superclass.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }
}
