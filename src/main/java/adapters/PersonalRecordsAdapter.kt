/*
 * Lists PersonalRecord entries in the two-line layout: the name on top, and the value and
 * formatted date below it. setItems swaps the list and redraws all rows.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.sdk.android.challenges.model.PersonalRecord
import formatters.DateFormatter

/** Personal records, one row each: the name, then the value and the date. */
class PersonalRecordsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<PersonalRecord> = emptyList()

    fun setItems(items: List<PersonalRecord>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Inflates with the context the adapter was built with, not the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = items[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = record.name
        // Empty parts are dropped before joining. So a record with no value shows only the date,
        // and the " · " separator appears only when both parts are non-empty. For example, a value
        // "80 kg" with a date gives "80 kg · <date>".
        holder.itemView.findViewById<TextView>(android.R.id.text2).text =
            listOf(record.value.orEmpty(), DateFormatter.formatDate(context, record.date)).filter { it.isNotEmpty() }.joinToString(" · ")
    }
}
