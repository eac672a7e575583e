package com.solnotor.mywellness.ui.chart.hr

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.solnotor.mywellness.myflex.R

/** The heart-rate chart's info line: a heart rate and when (seconds from the start) it was reached. */
class HRInfoBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var seconds = 0L
    private var heartRate = 0

    fun setDate(seconds: Long) {
        this.seconds = seconds
        show()
    }

    fun setHeartRate(heartRate: Int) {
        this.heartRate = heartRate
        show()
    }

    private fun show() {
        text = context.getString(R.string.hr_info_box, heartRate, "%d:%02d".format(seconds / 60, seconds % 60))
    }
}
