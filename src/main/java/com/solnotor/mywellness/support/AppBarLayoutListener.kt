package com.solnotor.mywellness.support

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarLayoutListener : AppBarLayout.OnOffsetChangedListener {
    /** [verticalOffset] is the scrolled distance (>= 0), [scrollRange] the raw offset, [percentage] the collapsed fraction. */
    abstract fun onScrollChanged(verticalOffset: Int, totalScrollRange: Int, scrollRange: Int, percentage: Float)

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val total = appBarLayout.totalScrollRange
        onScrollChanged(abs(verticalOffset), total, verticalOffset, if (total > 0) abs(verticalOffset) / total.toFloat() else 0f)
    }
}
