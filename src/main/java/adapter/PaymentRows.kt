package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R

/** The payment lists and dialogs: one payments_row row per item, filled by [bindRow]. */
abstract class PaymentRowsAdapter<T> : RecyclerView.Adapter<PaymentRowHolder>() {
    private var items: List<T> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    abstract fun bindRow(row: PaymentRowHolder, item: T)

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentRowHolder(parent)
    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) = bindRow(holder, items[position])
}

/** One row: a title, an optional subtitle and an optional action button. */
class PaymentRowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payments_row, parent, false)) {
    private val title: TextView = itemView.findViewById(R.id.rowTitle)
    private val subtitle: TextView = itemView.findViewById(R.id.rowSubtitle)
    private val action: Button = itemView.findViewById(R.id.rowAction)

    /** A row with [action] text clicks through its button, any other row through itself. */
    fun bind(title: String, subtitle: String?, action: String?, onClick: () -> Unit) {
        this.title.text = title
        this.subtitle.text = subtitle
        this.subtitle.visibility = if (subtitle == null) View.GONE else View.VISIBLE
        this.action.text = action
        this.action.visibility = if (action == null) View.GONE else View.VISIBLE
        this.action.setOnClickListener { onClick() }
        itemView.setOnClickListener(if (action == null) View.OnClickListener { onClick() } else null)
    }
}
