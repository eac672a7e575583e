/*
 * Binds the outdoor result screen: a collapsing toolbar, a map wrapper view, date and delete
 * labels, a properties container, a spinner, and container and loading views. All are resolved
 * once, in the constructor, from the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.support.maps.view.MapWrapperView

/** View binding of layout activity_outdoor_result (hand-written: no Android Gradle plugin here). */
class ActivityOutdoorResultBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val collapsingToolbar: CollapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar)
    val appBar: AppBarLayout = root.findViewById(R.id.app_bar)
    /**
     * Typed as MapWrapperView, so callers reach the map through that wrapper's own methods without
     * a cast.
     */
    val mapFrameworkView: MapWrapperView = root.findViewById(R.id.map_framework_view)
    val delete: TextView = root.findViewById(R.id.delete)
    val date: TextView = root.findViewById(R.id.date)
    val propertiesContainer: LinearLayout = root.findViewById(R.id.properties_container)
    val spinner: Spinner = root.findViewById(R.id.spinner)
    val container: View = root.findViewById(R.id.container)
    val loadingView: View = root.findViewById(R.id.loading_view)

    companion object {
        // The private constructor leaves this factory as the only entry point, and the root it
        // returns has no parent yet.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityOutdoorResultBinding(inflater.inflate(R.layout.activity_outdoor_result, null, false))
    }
}
