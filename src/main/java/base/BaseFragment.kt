package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.solnotor.mywellness.myflex.R

/** Switches between the layout's `loading_view` and `list`; a state set before the view exists is applied once it does. */
open class BaseFragment : Fragment() {
    private var loading = false

    fun showLoading() = setLoading(true)
    fun refresh() = setLoading(false)

    private fun setLoading(value: Boolean) {
        loading = value
        view?.let(::render)
    }

    private fun render(root: View) {
        root.findViewById<View>(R.id.loading_view)?.visibility = if (loading) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.list)?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render(view)
    }
}
