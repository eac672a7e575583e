/*
 * Adds a centred progress bar and an error text on top of the children declared in XML. It then
 * switches visibility so that one state shows: the XML children, the spinner or the error. Tapping
 * the error text brings the content back.
 */
package com.solnotor.mywellness.v2.features.shared.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.solnotor.mywellness.myflex.R

/** Shows its content, a progress indicator or the generic error (a tap on it shows the content again). */
class StateView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val error = TextView(context).apply {
        setText(R.string.common_generic_error)
        gravity = Gravity.CENTER
        setOnClickListener { showContent() }
    }

    /**
     * Runs after the XML children exist, so the two state views are added after them and drawn
     * above them. A StateView built in code is never inflated and so never gets them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (view in listOf(progress, error)) addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showContent()
    }

    fun showContent() = show(null)
    fun showLoading() = show(progress)
    fun showError() = show(error)

    private fun show(state: View?) {
        for (i in 0 until childCount) getChildAt(i).let {
            // With state null, every child except the two state views is shown; otherwise only the
            // matching child is. showLoading, for example, hides both the content and the error.
            it.visibility = if (it == state || state == null && it != progress && it != error) VISIBLE else GONE
        }
    }
}
