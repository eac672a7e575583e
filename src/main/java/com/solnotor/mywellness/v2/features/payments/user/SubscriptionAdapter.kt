package com.solnotor.mywellness.v2.features.payments.user

import adapter.PaymentRowHolder
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R
import model.Purchase

/** Subscription rows: section headers (text), purchases, and the [EmptyState] row offering to add one. */
class SubscriptionAdapter : RecyclerView.Adapter<PaymentRowHolder>() {
    class EmptyState

    private var items: List<Any> = emptyList()
    private var onPurchaseClick: (Purchase) -> Unit = {}
    private var onAddClick: () -> Unit = {}

    fun setOnPurchaseClickListener(listener: (Purchase) -> Unit) { onPurchaseClick = listener }
    fun setOnAddClickListener(listener: () -> Unit) { onAddClick = listener }

    fun setItems(items: List<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentRowHolder(parent)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is Purchase -> holder.bind(item.name.orEmpty(), item.status, null) { onPurchaseClick(item) }
            is EmptyState -> holder.bind(context.getString(R.string.subscription_none_active), null,
                context.getString(R.string.payments_add)) { onAddClick() }
            else -> holder.bind(item.toString(), null, null) {}
        }
    }
}

/** Hands the rows built by buildSubscriptionList to the screen's list. */
internal fun updateSubscriptionList(activity: UserSubscriptionListActivity, active: List<Purchase>, rows: List<Any>) =
    (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as SubscriptionAdapter).setItems(rows)
