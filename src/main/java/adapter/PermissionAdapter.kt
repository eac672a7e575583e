/*
 * Shows CreditPermission entries in the platform's two-line list layout, with the name on the
 * first line and the description on the second. setItems replaces the whole list and redraws every
 * row.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import creditmodel.CreditPermission

/** Lists permissions as name over description. */
class PermissionAdapter : RecyclerView.Adapter<PermissionAdapter.Holder>() {
    private var items: List<CreditPermission> = emptyList()

    /**
     * Finds the two text views of simple_list_item_2 once per inflated row, so binding a recycled
     * row does not search the view again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val description: TextView = view.findViewById(android.R.id.text2)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<CreditPermission>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    /**
     * Reads the entry at this position from the list last passed to setItems.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = items[position].name
        holder.description.text = items[position].description
    }

    override fun getItemCount() = items.size
}
