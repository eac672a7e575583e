/*
 * Holds the history screen's views: the toolbar, the header, the calendar, the month label and the
 * today controls. Each one is found once, when the binding is built from an inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.marozzi.calgenda.view.CalgendaView
import com.solnotor.mywellness.myflex.R

/** View binding of layout activity_history (hand-written: no Android Gradle plugin here). */
class ActivityHistoryBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val header: View = root.findViewById(R.id.header)
    val calendar: CalgendaView = root.findViewById(R.id.calendar)
    val monthText: TextView = root.findViewById(R.id.month_text)
    val todayIcon: ImageView = root.findViewById(R.id.today_icon)
    val todayButton: View = root.findViewById(R.id.today_button)

    companion object {
        // Inflates with no parent and attachToRoot false, so the returned root is detached and the
        // caller decides where it goes.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityHistoryBinding(inflater.inflate(R.layout.activity_history, null, false))
    }
}
