/*
 * Turns credit rows into shared payment rows and sends their taps to a Listener. replaceItems
 * gives the list to the base adapter, which calls bindRow for each position. bindRow picks the
 * texts by the row's kind and wires the matching Listener call.
 */
package adapter

import com.solnotor.mywellness.myflex.R
import listitems.CreditEmptyItem
import listitems.CreditHeaderItem
import listitems.CreditListItem
import listitems.CreditPurchaseItem

/** Credit list rows: headers, packages (name and credits left) and the "empty" row's add button. */
class CreditRecyclerAdapter(private val listener: Listener) : PaymentRowsAdapter<CreditListItem>() {
    interface Listener {
        fun onItemClicked(item: CreditHeaderItem)
        fun onPurchaseClicked(item: CreditPurchaseItem)
        fun onAddRequested()
    }

    fun replaceItems(items: List<CreditListItem>) = setItems(items)

    /**
     * A purchase with a null remainingCredits or totalCredits shows "0" in that place. Only the
     * empty row gets button text, so only that row clicks through its button; headers and
     * purchases click through the whole row.
     */
    override fun bindRow(row: PaymentRowHolder, item: CreditListItem) {
        val context = row.itemView.context
        when (item) {
            is CreditHeaderItem -> row.bind(item.title, null, null) { listener.onItemClicked(item) }
            is CreditPurchaseItem -> row.bind(item.purchase.name.orEmpty(),
                context.getString(R.string.credit_left, item.purchase.remainingCredits ?: "0", item.purchase.totalCredits ?: "0"),
                null) { listener.onPurchaseClicked(item) }
            is CreditEmptyItem -> row.bind(context.getString(R.string.credit_none_active), null,
                context.getString(R.string.payments_add)) { listener.onAddRequested() }
        }
    }
}
