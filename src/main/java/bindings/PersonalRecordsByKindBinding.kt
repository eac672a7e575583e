/*
 * Finds the toolbar, list and progress views once from the root. setLoading switches between the
 * progress view and the list. The binding declares no variables or observed fields, so the data
 * binding hooks accept nothing and run nothing.
 */
package bindings

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R

/** Binding of activity_personal_records_by_kind; `loading` shows the progress instead of the list. */
class PersonalRecordsByKindBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    @JvmField val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    private val progress: View = root.findViewById(R.id.loading)

    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        recyclerView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /**
     * Returning false tells the binding library that the variable does not belong to this binding.
     */
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
