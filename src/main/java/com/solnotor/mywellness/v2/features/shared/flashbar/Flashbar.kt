package com.solnotor.mywellness.v2.features.shared.flashbar

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.solnotor.mywellness.myflex.R
import kotlin.math.abs

/** A bar with a title and a message over the top or bottom of the activity's content, optionally dimming the rest. */
class Flashbar private constructor(private val builder: Builder) {
    enum class Gravity { TOP, BOTTOM }

    private val content: ViewGroup = builder.activity.findViewById(android.R.id.content)
    private val overlay = View(builder.activity).apply {
        setBackgroundColor(0x66000000)
        isClickable = true
    }
    private val bar = LinearLayout(builder.activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setBackgroundColor(ContextCompat.getColor(context, R.color.coach_flashbar))
        addView(text(builder.title, true))
        addView(text(builder.message, false))
        if (builder.swipeToDismiss) swipeToDismiss(this)
    }

    private fun text(@StringRes id: Int, bold: Boolean) = TextView(builder.activity).apply {
        if (id != 0) setText(id)
        setTextColor(-1)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun swipeToDismiss(view: View) {
        var downX = 0f
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> downX = event.rawX
                MotionEvent.ACTION_UP -> if (abs(event.rawX - downX) > v.width / 3) dismiss()
            }
            true
        }
    }

    fun show() {
        if (bar.parent != null) return
        if (builder.overlay) content.addView(overlay, FrameLayout.LayoutParams(-1, -1))
        val gravity = if (builder.gravity == Gravity.TOP) android.view.Gravity.TOP else android.view.Gravity.BOTTOM
        content.addView(bar, FrameLayout.LayoutParams(-1, -2, gravity))
        if (builder.duration > 0) bar.postDelayed(::dismiss, builder.duration)
    }

    fun dismiss() {
        content.removeView(bar)
        content.removeView(overlay)
    }

    class Builder(internal val activity: Activity) {
        internal var gravity = Gravity.BOTTOM
        internal var duration = -1L
        internal var swipeToDismiss = false
        internal var overlay = false
        internal var title = 0
        internal var message = 0

        fun gravity(gravity: Gravity) = apply { this.gravity = gravity }

        /** Milliseconds shown; zero or less stays until dismissed. */
        fun duration(duration: Long) = apply { this.duration = duration }
        fun enableSwipeToDismiss() = apply { swipeToDismiss = true }
        fun showOverlay() = apply { overlay = true }
        fun title(@StringRes title: Int) = apply { this.title = title }
        fun message(@StringRes message: Int) = apply { this.message = message }
        fun build() = Flashbar(this)
    }
}
