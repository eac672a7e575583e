/*
 * Binds the calendar events screen: a toolbar with tabs above a view pager, a date title, and
 * content and loading views. All are found once, in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solnotor.mywellness.myflex.R

/** View binding of layout calendar_events (hand-written: no Android Gradle plugin here). */
class CalendarEventsBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
    val content: View = root.findViewById(R.id.content)
    val loadingView: View = root.findViewById(R.id.loading_view)
    val dateTitle: TextView = root.findViewById(R.id.date_title)

    companion object {
        // The constructor is private, so inflate() is the only way to make a binding, and the root
        // it returns has no parent yet.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            CalendarEventsBinding(inflater.inflate(R.layout.calendar_events, null, false))
    }
}
