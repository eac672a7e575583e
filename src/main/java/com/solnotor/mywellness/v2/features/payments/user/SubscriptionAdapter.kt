/*
 * Binds three kinds of subscription rows by their runtime type. A Purchase shows its name and
 * status and calls the purchase listener. EmptyState shows a "none active" text with an add action
 * and calls the add listener. Any other item, such as a section header, shows its toString() with
 * no action.
 */
package com.solnotor.mywellness.v2.features.payments.user

import adapter.PaymentRowHolder
import adapter.PaymentRowsAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R
import model.Purchase

/** Subscription rows: section headers (text), purchases, and the [EmptyState] row offering to add one. */
class SubscriptionAdapter : PaymentRowsAdapter<Any>() {
    /**
     * EmptyState has no fields; an instance in the row list only marks where the empty-state row
     * goes.
     */
    class EmptyState

    /**
     * Both listeners are no-ops until the setters below are called.
     */
    private var onPurchaseClick: (Purchase) -> Unit = {}
    private var onAddClick: () -> Unit = {}

    fun setOnPurchaseClickListener(listener: (Purchase) -> Unit) { onPurchaseClick = listener }
    fun setOnAddClickListener(listener: () -> Unit) { onAddClick = listener }

    /**
     * Dispatches on the item's runtime type, so the order of rows is whatever the caller's list
     * gives.
     */
    override fun bindRow(row: PaymentRowHolder, item: Any) {
        val context = row.itemView.context
        when (item) {
            is Purchase -> row.bind(item.name.orEmpty(), item.status, null) { onPurchaseClick(item) }
            is EmptyState -> row.bind(context.getString(R.string.subscription_none_active), null,
                context.getString(R.string.payments_add)) { onAddClick() }
            else -> row.bind(item.toString(), null, null) {}
        }
    }
}

/** Hands the rows built by buildSubscriptionList to the screen's list. */
internal fun updateSubscriptionList(activity: UserSubscriptionListActivity, active: List<Purchase>, rows: List<Any>) =
    (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as SubscriptionAdapter).setItems(rows)
