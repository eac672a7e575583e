/*
 * Shows one product passed in the intent as a serialized BillingProduct: its name, formatted price
 * and description. Each policy row invokes its own helper, built with this activity. Buy shows the
 * loading view, starts a purchase through UserCreditViewModel, and passes every emission to a
 * PurchaseResultCallback given a return URI. The companion exposes the product and binding to code
 * outside the class.
 */
package com.solnotor.mywellness.v2.features.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import billing.BillingProduct
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import databinding.ActivityProductBinding
import extensions.show
import formatters.PriceFormatter
import viewmodel.UserCreditViewModel

/** A product the member can buy: price, description, its three policies and the buy button. */
class ProductActivity : BaseActivity() {
    private lateinit var binding: ActivityProductBinding
    private var product: BillingProduct? = null
    private val viewModel by viewModels<UserCreditViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbarLayout.toolbar, true)
        @Suppress("DEPRECATION")
        val product = intent.getSerializableExtra(PRODUCT) as? BillingProduct ?: return showErrorState()
        this.product = product
        title = product.name
        binding.productName.text = product.name
        binding.productPrice.text = PriceFormatter.formatRange(product.price, product.currency)
        binding.productDescription.text = product.description
        binding.salesConditions.setOnClickListener { SalesConditions(this)() }
        binding.cancellationPolicy.setOnClickListener { CancellationPolicy(this)() }
        binding.liabilityDisclaimer.setOnClickListener { LiabilityDisclaimer(this)() }
        binding.buyButton.setOnClickListener {
            binding.loadingView.show()
            // The return URI is "<packageName>://payments/result/<product id>".
            val callback = PurchaseResultCallback(this, product, "$packageName://payments/result/${product.id}")
            // Each tap starts a new purchase and adds its own observer.
            viewModel.purchase(this, product.id.orEmpty()).observe(this) { callback(it) }
        }
    }

    companion object {
        private const val PRODUCT = "product"

        fun createIntent(context: Context, product: BillingProduct): Intent =
            Intent(context, ProductActivity::class.java).putExtra(PRODUCT, product)

        /**
         * Returns null until onCreate has read a valid product.
         */
        fun getProduct(activity: ProductActivity) = activity.product
        /**
         * binding is lateinit, so calling this before onCreate throws.
         */
        fun getBinding(activity: ProductActivity) = activity.binding
    }
}
