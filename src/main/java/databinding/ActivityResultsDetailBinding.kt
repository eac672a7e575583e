/*
 * Binds the results detail screen and adds setters that drive it. show() switches a view between
 * VISIBLE and GONE, and text() writes a string and hides the view when the string is null or
 * empty. Fields are resolved once, in the constructor. The setters instead look their view up by
 * id on every call, so they also reach views that have no field, such as loading_view, content and
 * header.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.support.view.TrainingIntensityView
import com.solnotor.mywellness.ui.chart.hr.HRInfoBoxView
import com.solnotor.mywellness.ui.chart.hr.bar.HRBarChartView
import com.solnotor.mywellness.ui.chart.hr.line.HRLineChartView

/** Data binding of layout activity_results_detail (hand-written: no Android Gradle plugin here). */
class ActivityResultsDetailBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val summaryContainer: ViewGroup = root.findViewById(R.id.summary_container)
    val raceResult: View = root.findViewById(R.id.race_result)
    val trainingEfficacy: TrainingIntensityView = root.findViewById(R.id.training_efficacy)
    val date: TextView = root.findViewById(R.id.date)
    val showMore: TextView = root.findViewById(R.id.show_more)
    val scheduleNext: View = root.findViewById(R.id.schedule_next)
    val deleteButton: TextView = root.findViewById(R.id.delete_button)
    val heartRateTitle: View = root.findViewById(R.id.heart_rate_title)
    val heartRateCard: View = root.findViewById(R.id.heart_rate_card)
    val heartRateChart: View = root.findViewById(R.id.heart_rate_chart)
    val hrInfoBox: HRInfoBoxView = root.findViewById(R.id.hr_info_box)
    val hrLineChart: HRLineChartView = root.findViewById(R.id.hr_line_chart)
    val hrBarChart: HRBarChartView = root.findViewById(R.id.hr_bar_chart)

    fun setLoading(loading: Boolean) = show(R.id.loading_view, loading)
    fun setContentVisible(visible: Boolean) = show(R.id.content, visible)
    fun setHeader(header: String?) = text(R.id.header, header)
    fun setWorkoutName(name: String?) = text(R.id.workout_name, name)
    fun setSubtitle(subtitle: String?) = text(R.id.subtitle, subtitle)
    fun setDescription(description: String?) = text(R.id.description, description)
    fun setSummaryEmpty(empty: Boolean) = show(R.id.summary_empty, empty)
    /**
     * Toggles the show_more view, the same view that the showMore field holds.
     */
    fun setHasDoneActivities(done: Boolean) = show(R.id.show_more, done)
    /**
     * Targets the same view as the trainingEfficacy field.
     */
    fun setShowEfficacy(show: Boolean) = show(R.id.training_efficacy, show)

    private fun show(id: Int, visible: Boolean) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
        root.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows [value], or hides the view when there is none. */
    private fun text(id: Int, value: String?) {
        // The text is set even when it is null or empty, which clears stale text before the view
        // is hidden. For example, "" leaves an empty view that is GONE, while "Run" leaves a
        // visible one.
        root.findViewById<TextView>(id).text = value
        show(id, !value.isNullOrEmpty())
    }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityResultsDetailBinding(inflater.inflate(R.layout.activity_results_detail, null, false))
    }
}
