package com.solnotor.mywellness.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that shows "…" and takes no taps while its request runs; the three name sets are the screens' own. */
class ProgressButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private var label: CharSequence? = null
    private var wasEnabled = true

    fun startProgress() {
        if (label != null) return
        label = text
        wasEnabled = isEnabled
        text = "…"
        isEnabled = false
    }

    fun completeSuccess() = stop()
    fun completeFailure() = stop()

    fun startLoading() = startProgress()
    fun showSuccess() = stop()
    fun stopLoading() = stop()

    fun showLoading() = startProgress()
    fun hideLoading() = stop()

    private fun stop() {
        text = label ?: return
        label = null
        isEnabled = wasEnabled
    }
}
