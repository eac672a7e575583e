/*
 * A button whose background and text colours come from a Customizations builder. newCustomizations
 * creates one, and its setters chain. setCustomizations turns the four colours into pressed and
 * normal pill drawables and text colours. Until setCustomizations is called, the button keeps its
 * default look.
 */
package com.solnotor.mywellness.sdk.android.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A pill-shaped button coloured by its [Customizations] (normal and pressed background and text colours). */
class RoundButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    enum class AnimationProgressStyle { DOTS }

    /**
     * The constructor is internal, so code outside the module gets instances through
     * newCustomizations. The defaults are white text on grey, with a dark grey background when
     * pressed.
     */
    class Customizations internal constructor() {
        internal var backgroundColor = Color.GRAY
        internal var textColor = Color.WHITE
        internal var pressedBackgroundColor = Color.DKGRAY
        internal var pressedTextColor = Color.WHITE

        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun textColor(color: Int) = apply { textColor = color }
        fun pressedBackgroundColor(color: Int) = apply { pressedBackgroundColor = color }
        fun pressedTextColor(color: Int) = apply { pressedTextColor = color }

        // Nothing here starts the progress animation, so its settings are accepted and not kept.
        fun progressColor(color: Int) = this
        fun progressEnabled(enabled: Boolean) = this
        fun animationProgressStyle(style: AnimationProgressStyle) = this
    }

    fun setCustomizations(c: Customizations) {
        background = StateListDrawable().apply {
            // The pressed state must be added before the empty state set, because
            // StateListDrawable picks the first matching entry and the empty set matches every
            // state.
            addState(intArrayOf(android.R.attr.state_pressed), pill(c.pressedBackgroundColor))
            addState(intArrayOf(), pill(c.backgroundColor))
        }
        // Same first-match order: the pressed colour is listed before the catch-all.
        setTextColor(ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(c.pressedTextColor, c.textColor)
        ))
    }

    private fun pill(color: Int) = GradientDrawable().apply {
        // GradientDrawable limits the radius to half the shorter side, so 100 dp gives fully round
        // ends on buttons up to 200 dp tall.
        cornerRadius = 100 * resources.displayMetrics.density
        setColor(color)
    }

    companion object {
        @JvmStatic fun newCustomizations() = Customizations()
    }
}
