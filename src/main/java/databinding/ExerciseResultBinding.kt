/*
 * Binds the exercise result screen: a collapsing toolbar with a title, a rate button, a class
 * image, a date, a properties container, and container and loading views. All are resolved once,
 * when the binding is constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.core.widget.RoundButton

/** View binding of layout exercise_result (hand-written: no Android Gradle plugin here). */
class ExerciseResultBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val collapsingToolbar: CollapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar)
    val title: TextView = root.findViewById(R.id.title)
    val appBarLayout: AppBarLayout = root.findViewById(R.id.app_bar_layout)
    /**
     * Kept as RoundButton rather than View, so its own methods can be used without a cast.
     */
    val buttonRate: RoundButton = root.findViewById(R.id.button_rate)
    val container: View = root.findViewById(R.id.container)
    val loadingView: View = root.findViewById(R.id.loading_view)
    val imageClass: ImageView = root.findViewById(R.id.image_class)
    val dateText: TextView = root.findViewById(R.id.date_text)
    /**
     * Typed as ViewGroup, so property rows can be added to it without a cast.
     */
    val propertiesContainer: ViewGroup = root.findViewById(R.id.properties_container)

    companion object {
        // This is the only way to build the binding, because the constructor is private.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ExerciseResultBinding(inflater.inflate(R.layout.exercise_result, null, false))
    }
}
