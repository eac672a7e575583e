/*
 * Turns a Builder's shape settings into a factory. build fixes the radius, size, fill colour and
 * stroke flag, and text then makes one Drawable per label. Each Drawable reads those settings
 * through the inner class every time it draws. Sizes and radius are kept in dp and turned into
 * pixels with the system density when the badge is measured or drawn.
 */
package com.solnotor.mywellness.v2.features.shared.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** Badges: a rounded shape in one colour with a text on it; sizes in dp. */
class BadgeIcon private constructor(private val spec: Builder) {

    class Builder internal constructor() {
        internal var radius = 0
        internal var width = 0
        internal var height = 0
        internal var color = 0
        internal var stroke = false

        /**
         * Returns the builder unchanged; it sets nothing.
         */
        fun shape() = this
        fun cornerRadius(dp: Int) = apply { radius = dp }
        fun width(dp: Int) = apply { width = dp }
        fun height(dp: Int) = apply { height = dp }
        fun color(color: Int) = apply { this.color = color }
        /** Outlines the shape in the text colour. */
        fun stroke() = apply { stroke = true }
        fun build() = BadgeIcon(this)
    }

    /** The badge showing [text] in [textColor]. */
    fun text(text: String, textColor: Int): Drawable = Badge(text, textColor)

    inner class Badge(val text: String, private val textColor: Int) : Drawable() {
        // The system resources give the display density without needing a Context.
        private val density = Resources.getSystem().displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) {
            // Draws into the bounds the host set, not the intrinsic size. The order is fill, then
            // the optional outline, then the text, so the text ends up on top.
            val box = RectF(bounds)
            val radius = spec.radius * density
            paint.style = Paint.Style.FILL
            paint.color = spec.color
            canvas.drawRoundRect(box, radius, radius, paint)
            if (spec.stroke) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = density
                paint.color = textColor
                // Insetting by half the stroke width keeps the 1 dp outline inside the bounds, for
                // example 1.5 px on each side at density 3.
                box.inset(density / 2, density / 2)
                canvas.drawRoundRect(box, radius, radius, paint)
            }
            paint.style = Paint.Style.FILL
            paint.color = textColor
            // The text size follows the box: a 60 px tall badge gets 36 px text. After a stroke,
            // the inset box makes it slightly smaller.
            paint.textSize = box.height() * 0.6f
            // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so
            // the glyphs sit centred vertically in the box.
            canvas.drawText(text, box.centerX(), box.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        override fun getIntrinsicWidth() = (spec.width * density).toInt()
        override fun getIntrinsicHeight() = (spec.height * density).toInt()
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        @Deprecated("Drawable API") override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
