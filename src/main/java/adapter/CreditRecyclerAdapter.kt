package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R
import listitems.CreditEmptyItem
import listitems.CreditHeaderItem
import listitems.CreditListItem
import listitems.CreditPurchaseItem

/** Credit list rows: headers, packages (name and credits left) and the "empty" row's add button. */
class CreditRecyclerAdapter(private val listener: Listener) : RecyclerView.Adapter<PaymentRowHolder>() {
    interface Listener {
        fun onItemClicked(item: CreditHeaderItem)
        fun onPurchaseClicked(item: CreditPurchaseItem)
        fun onAddRequested()
    }

    private var items: List<CreditListItem> = emptyList()

    fun replaceItems(items: List<CreditListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentRowHolder(parent)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is CreditHeaderItem -> holder.bind(item.title, null, null) { listener.onItemClicked(item) }
            is CreditPurchaseItem -> holder.bind(item.purchase.name.orEmpty(),
                context.getString(R.string.credit_left, item.purchase.remainingCredits ?: "0", item.purchase.totalCredits ?: "0"),
                null) { listener.onPurchaseClicked(item) }
            is CreditEmptyItem -> holder.bind(context.getString(R.string.credit_none_active), null,
                context.getString(R.string.payments_add)) { listener.onAddRequested() }
        }
    }
}

/** One row of the payment lists: a title, an optional subtitle and an optional action button. */
class PaymentRowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payments_row, parent, false)) {
    private val title: android.widget.TextView = itemView.findViewById(R.id.rowTitle)
    private val subtitle: android.widget.TextView = itemView.findViewById(R.id.rowSubtitle)
    private val action: android.widget.Button = itemView.findViewById(R.id.rowAction)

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
