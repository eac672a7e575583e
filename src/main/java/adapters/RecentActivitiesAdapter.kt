/*
 * Shows PhysicalActivity names in a list that can grow, and passes a tapped activity to the
 * Listener. setItems clears the list and then goes through appendItems, so both paths end in one
 * full redraw. appendItems adds to the end and keeps the earlier entries.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity

/** Physical activities by name; a tap goes to [listener]. */
class RecentActivitiesAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this list. Entries are added into it, so the caller's list object is not
     * kept.
     */
    private val items = ArrayList<PhysicalActivity>()

    interface Listener {
        fun onActivityClick(activity: PhysicalActivity)
    }

    fun setItems(items: List<PhysicalActivity>) {
        this.items.clear()
        appendItems(items)
    }

    fun appendItems(items: List<PhysicalActivity>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity = items[position]
        (holder.itemView as TextView).text = activity.name
        // The click listener captures this row's activity. Rebinding a recycled holder replaces it
        // with the new row's activity.
        holder.itemView.setOnClickListener { listener.onActivityClick(activity) }
    }
}
