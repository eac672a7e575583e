/*
 * Builds a horizontal row for one physical property. The label TextView takes all spare width
 * through its layout weight, and the right-aligned value TextView wraps its text. bind fills both
 * from a PhysicalProperty and falls back to a formatted type name when no label is sent.
 */
package com.solnotor.mywellness.results.features.activity.shared.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import utils.PhysicalPropertyFormatter

/** One result row: the property's label on the left, its value and unit on the right. */
class PhysicalPropertyItemView(context: Context) : LinearLayout(context) {

    private val label = TextView(context)
    private val value = TextView(context).apply { gravity = Gravity.END }

    init {
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(value, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    fun bind(item: PhysicalProperty, system: MeasurementSystemTypes?) {
        label.text = item.label ?: PhysicalPropertyFormatter.formatPhysicalProperty(context, item.type)
        val text = PhysicalPropertyFormatter.format(context, item.type, item.value, item.format, system)
        // text "30" with unit "min" shows "30 min"; a null or empty unit shows the text alone.
        value.text = if (item.unit.isNullOrEmpty()) text else "$text ${item.unit}"
    }
}
