package com.solnotor.mywellness.v2.features.upselling

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import billing.BillingProduct
import com.solnotor.mywellness.myflex.R
import formatters.PriceFormatter
import java.io.Serializable
import viewmodel.UserCreditViewModel

/** Lists the products the member can buy, of the kind its filter names ("filter_only_credit", "filter_only_subscription"). */
class ProductPurchasableDialogFragment : DialogFragment() {
    data class InfoBundle(
        val title: String? = null, val subtitle: String? = null, val productId: String? = null, val source: String? = null,
        val filterProducts: Boolean = false
    ) : Serializable

    private val viewModel by activityViewModels<UserCreditViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val kind = requireArguments().getString(FILTER).orEmpty().substringAfterLast('_')
        @Suppress("DEPRECATION")
        val info = requireArguments().getSerializable(INFO) as InfoBundle
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        val products = mutableListOf<BillingProduct>()
        viewModel.getProducts(this, kind).observe(this) { result ->
            products.clear()
            products += result.data.orEmpty()
            adapter.clear()
            adapter.addAll(products.map { "${it.name.orEmpty()}  ${PriceFormatter.formatRange(it.price, it.currency)}" })
            if (!result.isSuccess()) adapter.add(result.message() ?: getString(R.string.common_generic_error))
        }
        return AlertDialog.Builder(requireContext()).setTitle(info.title ?: getString(R.string.payments_products))
            .setAdapter(adapter) { _, which -> products.getOrNull(which)?.let(::open) }.create()
    }

    private fun open(product: BillingProduct) {
        val activity = requireActivity()
        viewModel.purchase(activity, product.id.orEmpty()).observe(activity) {
            val text = if (it.isSuccess()) activity.getString(R.string.purchase_successful)
            else PriceFormatter.errorMessage(activity, errors.ResultErrors.getError(it)) ?: it.message()
            android.widget.Toast.makeText(activity, text, android.widget.Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val FILTER = "filter"
        private const val INFO = "info"

        @JvmStatic fun newInstance(filter: String, info: InfoBundle) =
            ProductPurchasableDialogFragment().apply { arguments = bundleOf(FILTER to filter, INFO to info) }
    }
}
