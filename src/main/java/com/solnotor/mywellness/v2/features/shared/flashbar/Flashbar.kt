/*
 * Builds the banner's views in code each time show runs, from the options a Builder collected, and
 * adds them as one layer to the activity's content frame. The shown field ties show and dismiss
 * together. show does nothing while a layer is present, and dismiss removes that layer and clears
 * the field. The timer, the action text and a swipe all end the banner through dismiss, and a
 * later show builds a new one.
 */
package com.solnotor.mywellness.v2.features.shared.flashbar

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlin.math.abs

/**
 * A banner shown over the activity's content at its top or bottom: optional icon, title, message and an
 * action text that dismisses it; it can hide itself after a duration, dim the screen behind it (overlay)
 * and be swiped away.
 */
class Flashbar private constructor(private val builder: Builder) {

    enum class Gravity { TOP, BOTTOM }

    /**
     * The content frame is looked up once, at construction; every layer is added to it and removed
     * from it.
     */
    private val root = builder.activity.findViewById<ViewGroup>(android.R.id.content)
    private var shown: View? = null

    fun show() {
        if (shown != null) return
        val activity = builder.activity
        val density = activity.resources.displayMetrics.density
        // 16 dp in pixels, for example 48 on a density-3 screen. It is used for all padding and,
        // doubled, for the icon's 32 dp square.
        val pad = (16 * density).toInt()
        val bar = LinearLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#323232"))
            setPadding(pad, pad, pad, pad)
            elevation = 8 * density
            // The icon appears only when showIcon was called and a non-zero drawable id was set.
            if (builder.showIcon && builder.icon != 0)
                addView(ImageView(activity).apply { setImageResource(builder.icon) }, pad * 2, pad * 2)
        }
        val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, 0, pad, 0) }
        builder.title?.let { texts.addView(text(it, 16f)) }
        builder.message?.let { texts.addView(text(it, 14f)) }
        // Width 0 with weight 1 lets the text column take whatever room the icon and the action
        // text leave.
        bar.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // The action text only dismisses the banner; no other callback runs.
        builder.positiveAction?.let { bar.addView(text(it, 14f).apply { setOnClickListener { dismiss() } }) }
        if (builder.swipeToDismiss) bar.setOnTouchListener(SwipeListener())
        val gravity = if (builder.gravity == Gravity.TOP) android.view.Gravity.TOP else android.view.Gravity.BOTTOM
        val layer = FrameLayout(activity).apply {
            // With overlay, the layer fills the screen with black at alpha 0x80 (about half) and
            // the bar sits at the top or bottom inside it. Without overlay, the layer only wraps
            // the bar.
            if (builder.overlay) setBackgroundColor(Color.argb(0x80, 0, 0, 0))
            addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        }
        root.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT,
            if (builder.overlay) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
        // Needed only without overlay: the wrap-height layer itself must be pushed to the top or
        // bottom of the content frame. The cast relies on that frame being a FrameLayout.
        if (!builder.overlay) (layer.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        shown = layer
        // Duration 0, the default, keeps the banner until something dismisses it.
        if (builder.duration > 0) layer.postDelayed({ dismiss() }, builder.duration)
    }

    fun dismiss() {
        // With nothing shown this does nothing, so a late timer or a second tap is harmless.
        shown?.let { root.removeView(it) }
        shown = null
    }

    private fun text(@StringRes id: Int, size: Float) = TextView(builder.activity).apply {
        setText(id)
        textSize = size
        setTextColor(Color.WHITE)
    }

    private inner class SwipeListener : View.OnTouchListener {
        private var startX = 0f
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startX = event.rawX
                MotionEvent.ACTION_MOVE -> v.translationX = event.rawX - startX
                // The bar follows the finger sideways. On release it dismisses if it has moved
                // more than a third of its width (more than 360 px for a 1080 px bar); otherwise
                // it snaps back. Returning true consumes every touch on the bar.
                MotionEvent.ACTION_UP -> if (abs(v.translationX) > v.width / 3) dismiss() else v.translationX = 0f
            }
            return true
        }
    }

    class Builder(internal val activity: Activity) {
        /**
         * The defaults are bottom, no timer, and no icon, overlay or swipe; title, message and
         * action text are unset.
         */
        internal var gravity = Gravity.BOTTOM
        internal var duration = 0L
        internal var showIcon = false
        internal var overlay = false
        internal var swipeToDismiss = false
        internal var title: Int? = null
        internal var message: Int? = null
        internal var positiveAction: Int? = null
        internal var icon = 0

        fun gravity(gravity: Gravity) = apply { this.gravity = gravity }
        fun duration(millis: Long) = apply { duration = millis }
        fun showIcon() = apply { showIcon = true }
        fun showOverlay() = apply { overlay = true }
        fun enableSwipeToDismiss() = apply { swipeToDismiss = true }
        fun title(@StringRes id: Int) = apply { title = id }
        fun message(@StringRes id: Int) = apply { message = id }
        fun positiveActionText(@StringRes id: Int) = apply { positiveAction = id }
        fun icon(@DrawableRes id: Int) = apply { icon = id }
        fun build() = Flashbar(this)
    }
}
