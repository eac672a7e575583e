/*
 * Binds the lifestyle result screen: a collapsing toolbar header with a title, a class image and a
 * date, a container for property rows, and a content container next to a loading view. All of them
 * are resolved once, from the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.solnotor.mywellness.myflex.R

/** View binding of layout activity_lifestyle_result (hand-written: no Android Gradle plugin here). */
class ActivityLifestyleResultBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val collapsingToolbar: CollapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar)
    val appBar: AppBarLayout = root.findViewById(R.id.app_bar)
    val titleText: TextView = root.findViewById(R.id.title_text)
    val imageClass: ImageView = root.findViewById(R.id.image_class)
    val dateText: TextView = root.findViewById(R.id.date_text)
    /**
     * Typed as LinearLayout, so callers can add property rows to it without a cast.
     */
    val propertiesContainer: LinearLayout = root.findViewById(R.id.properties_container)
    val container: View = root.findViewById(R.id.container)
    val loadingView: View = root.findViewById(R.id.loading_view)

    companion object {
        // Because the constructor is private, this is the only way to build the binding: it
        // inflates activity_lifestyle_result and hands its root in.
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityLifestyleResultBinding(inflater.inflate(R.layout.activity_lifestyle_result, null, false))
    }
}
