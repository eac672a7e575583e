/*
 * Shows the categories given at construction, one text row each with its icon at the start. The
 * tapped Item goes to the Listener. The adapter has no method that changes the list.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/** A fixed list of categories, each an icon and a title; a tap goes to [listener]. */
class CategoryAdapter(private val items: List<Item>, private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter never reads key; it only reaches the listener inside the Item.
     */
    class Item(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int, val key: String)

    interface Listener {
        fun onCategoryClick(item: Item)
    }

    override fun getItemCount() = items.size

    /**
     * The holder is an anonymous ViewHolder around simple_list_item_1. The root of that layout is
     * a TextView, which is what onBindViewHolder casts it to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).apply {
            setText(item.titleRes)
            setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0)
            // The gap between the icon and the text is set equal to the view's own left padding.
            compoundDrawablePadding = paddingLeft
            setOnClickListener { listener.onCategoryClick(item) }
        }
    }
}
