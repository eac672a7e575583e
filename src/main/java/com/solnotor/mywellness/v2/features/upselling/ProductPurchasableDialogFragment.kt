/*
 * Opens a dialog that lists products from the activity-scoped UserCreditViewModel, filtered by the
 * last part of the filter argument. For example, "filter_only_credit" asks for "credit". Each
 * LiveData result replaces the list's adapter, and a failure adds one row with the error text
 * after any data. Tapping a product starts ProductActivity for it and closes the dialog.
 */
package com.solnotor.mywellness.v2.features.upselling

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.PaymentRowHolder
import adapter.PaymentRowsAdapter
import billing.BillingProduct
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.payments.ProductActivity
import formatters.PriceFormatter
import java.io.Serializable
import viewmodel.UserCreditViewModel

/** Lists the products the member can buy, of the kind its filter names ("filter_only_credit", "filter_only_subscription"). */
class ProductPurchasableDialogFragment : DialogFragment() {
    data class InfoBundle(
        val title: String? = null, val subtitle: String? = null, val productId: String? = null, val source: String? = null,
        val filterProducts: Boolean = false
    ) : Serializable

    /**
     * Scoped to the host activity, so this dialog and the activity share the same view model
     * instance.
     */
    private val viewModel by activityViewModels<UserCreditViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Keeps the text after the last underscore. A filter with no underscore is used whole, and
        // a missing one gives an empty kind.
        val kind = requireArguments().getString(FILTER).orEmpty().substringAfterLast('_')
        @Suppress("DEPRECATION")
        val info = requireArguments().getSerializable(INFO) as InfoBundle
        val list = RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }
        viewModel.getProducts(this, kind).observe(this) { result ->
            val error = if (result.isSuccess()) null else result.message() ?: getString(R.string.common_generic_error)
            // The items are mixed, products followed by at most one error string, which is why the
            // adapter is typed Any.
            list.adapter = Rows().apply { setItems(result.data.orEmpty() + listOfNotNull(error)) }
        }
        return AlertDialog.Builder(requireContext()).setTitle(info.title ?: getString(R.string.payments_products))
            .setView(list).create()
    }

    /** One row a product (name and price), or the error's text when the products could not be loaded. */
    private inner class Rows : PaymentRowsAdapter<Any>() {
        override fun bindRow(row: PaymentRowHolder, item: Any) {
            // Any item that is not a product (here, the error text) becomes a row with no price
            // and a click that does nothing.
            val product = item as? BillingProduct ?: return row.bind(item.toString(), null, null) {}
            row.bind(product.name.orEmpty(), PriceFormatter.formatRange(product.price, product.currency), null) {
                startActivity(ProductActivity.createIntent(requireContext(), product))
                dismiss()
            }
        }
    }

    companion object {
        private const val FILTER = "filter"
        private const val INFO = "info"

        /**
         * The filter and the InfoBundle go into the arguments so they survive the fragment being
         * recreated.
         */
        @JvmStatic fun newInstance(filter: String, info: InfoBundle) =
            ProductPurchasableDialogFragment().apply { arguments = bundleOf(FILTER to filter, INFO to info) }
    }
}
