/*
 * Shows one user's credit package and lets the user review its usage or cancel it. onCreate takes
 * the package id from a deep-link path or an extra, then loadCreditInfo asks UserCreditViewModel
 * to refresh and load the data. On success, bindCreditInfo fills the header, prices, status
 * banner, usage bar, dates, permissions and an optional cancel button. Overflow menu choices
 * travel through OptionListDialogFragment and come back via a fragment result listener, which
 * forwards them to otherInterface. A successful cancel reruns the forced load, and the imageLoaded
 * flag keeps the header image from loading more than once per activity.
 */
package com.solnotor.mywellness.v2.features.credit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import api.ApiError
import api.ApiResult
import appbar.ToolbarScrollListener
import bindings.UserCreditBinding
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.ImageLoadCallback
import com.solnotor.mywellness.v2.features.home.other.data.OtherInterface
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.widget.OptionListDialogFragment
import adapter.PermissionAdapter
import creditmodel.CreditInfo
import creditmodel.CreditPermission
import viewmodel.UserCreditViewModel
import creditui.strikeThrough
import formatters.DateFormatter
import formatters.PriceFormatter
import decoration.SpacingItemDecoration
import session.SessionProvider
import model.Purchase
import purchasemodel.PurchaseBundle
import livedata.observeResult
import helpers.DateParser
import utils.ImageLoader
import utils.ConfirmDialogs
import extensions.hide
import extensions.show
import extensions.dimenPx as spacing

class UserCreditActivity : BaseActivity() {

    companion object {
        /**
         * The id travels under the "id" extra, which onCreate reads for any intent whose action is
         * not ACTION_VIEW.
         */
        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, UserCreditActivity::class.java).putExtra("id", id)
        }

        /**
         * Adds the first image and the name so the header has content before the fetch completes;
         * a null purchase id becomes an empty string, which onCreate treats as blank and answers
         * with the error state.
         */
        fun createIntentFromPurchase(context: Context, purchase: Purchase): Intent {
            return createIntent(context, purchase.id.orEmpty())
                .putExtra("image", purchase.images.firstOrNull().orEmpty())
                .putExtra("name", purchase.name)
        }

        private fun formatPrice(amount: String?, currency: String?): String {
            return PriceFormatter.formatRange(amount, currency)
        }
    }

    /**
     * The view model is scoped to this activity by viewModels().
     */
    private val viewModel: UserCreditViewModel by viewModels()
    private lateinit var binding: UserCreditBinding
    private lateinit var otherInterface: OtherInterface

    private lateinit var toolbarScrollListener: ToolbarScrollListener
    /**
     * Becomes true on the first non-blank image; after that loadImage ignores every later URL,
     * including the one bindCreditInfo passes from fetched data.
     */
    private var imageLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = UserCreditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true)
        otherInterface = SessionProvider.getOtherInterface(this)

        // For a view intent the id is the last segment of the data URI's path, so a path ending in
        // /42 gives "42"; otherwise the "id" extra is used, with null mapped to an empty string.
        val id =
            if (intent.action == Intent.ACTION_VIEW) {
                intent.data?.lastPathSegment.orEmpty()
            } else {
                intent.getStringExtra("id").orEmpty()
            }

        // A blank id returns before the scroll listener, the load and the result listener are set
        // up, so only the error state and the menu remain.
        if (id.isBlank()) {
            showErrorState()
            return
        }

        // Both titles start empty; the scroll listener below fills the action bar title once the
        // header is mostly collapsed.
        supportActionBar?.title = ""
        binding.collapsingToolbarLayout.setTitle("")

        toolbarScrollListener =
            object : ToolbarScrollListener(this, toolbar = binding.toolbar) {
                override fun onScrollChanged(
                    currentScroll: Int,
                    totalScroll: Int,
                    verticalOffset: Int,
                    percent: Float,
                ) {
                    super.onScrollChanged(currentScroll, totalScroll, verticalOffset, percent)
                    // Show the product name in the action bar only once the header is mostly collapsed
                    when {
                        // A percent of exactly 0.7 matches neither branch, so the title keeps
                        // whatever it last showed.
                        percent < 0.7f -> {
                            supportActionBar?.title = ""
                        }

                        percent > 0.7f -> {
                            supportActionBar?.title = binding.productName.text
                        }
                    }
                }
            }.apply {
                // Registering as an app bar offset listener is what delivers the collapse percent
                // to onScrollChanged.
                enableColorChange(true)
                binding.appBarLayout.addOnOffsetChangedListener(this)
            }

        // The name and image extras give a provisional header; bindCreditInfo overwrites the name
        // when data arrives.
        binding.productName.text = intent.getStringExtra("name").orEmpty()
        loadImage(intent.getStringExtra("image").orEmpty())

        // The first load always forces a refresh before reading.
        loadCreditInfo(id, forceRefresh = true)

        // Receives the choice made in the dialog opened from onOptionsItemSelected; the listener
        // is tied to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener(
            "OptionListDialogFragment_result",
            this
        ) { _, bundle ->
            val result = OptionListDialogFragment.parseResult(bundle)
            // Only the two ids built in onOptionsItemSelected are acted on; a null result or any
            // other id does nothing.
            when (result?.item?.id) {
                "toolbar_action_condition" -> {
                    otherInterface.onOtherItemClicked(
                        this,
                        "salesConditions"
                    )
                }

                "toolbar_action_policy" -> {
                    otherInterface.onOtherItemClicked(
                        this,
                        "cancellationPolicy"
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_subscription, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The overflow item opens a two-entry option dialog, and the ids given here are the ones
        // matched in the fragment result listener.
        if (item.itemId == R.id.actionOverflow) {
            val actionCondition =
                OptionListDialogFragment.OptItem(
                    id = "toolbar_action_condition",
                    name = getString(R.string.payments_sales_conditions),
                )
            val actionPolicy =
                OptionListDialogFragment.OptItem(
                    id = "toolbar_action_policy",
                    name = getString(R.string.payments_cancellation_policy),
                )
            OptionListDialogFragment.newInstance(
                listOf(actionCondition, actionPolicy),
                getString(R.string.my_credit_condition)
            ).show(
                supportFragmentManager,
                "OptionListDialogFragment"
            )
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetTextI18n", "DefaultLocale")
    private fun bindCreditInfo(credits: CreditInfo) {
        // Without a purchase nothing is bound, even though loadCreditInfo has already shown the
        // container.
        val purchase = credits.purchaseBundle.purchase ?: return
        val bundle = purchase.details
        // A non-empty custom unitName wins; otherwise the singular string is used only when
        // creditCount is exactly 1, and the plural covers every other count, including null.
        val creditsDescription = bundle?.credits?.unitName
            ?.takeIf { it.isNotEmpty() }
            ?: getString(
                if (bundle?.credits?.creditCount == 1) {
                    R.string.common_credit_unit_name
                } else {
                    R.string.common_credits_unit_name
                }
            )
        // Has no effect if an image already came from the intent extras.
        loadImage(purchase.images.firstOrNull().orEmpty())

        binding.productName.text = purchase.name.orEmpty()

        // The trial and price containers are mutually exclusive; a null isTrial counts as not a
        // trial.
        binding.trialContainer.visibility = if (purchase.isTrial == true) View.VISIBLE else View.GONE
        binding.priceContainer.visibility = if (purchase.isTrial == true) View.GONE else View.VISIBLE

        // A totalCredits of "10" with unit "credits" gives "10 credits/" followed by the formatted
        // period in lower case; a non-numeric total shows 0, and a null total leaves the text
        // null.
        val recurringText = purchase.totalCredits?.let { quantity ->
            val numQuantity = quantity.toIntOrNull() ?: 0
            "$numQuantity $creditsDescription/${PriceFormatter.formatCurrency(this, bundle?.period).lowercase()}"
        }

        val discount = purchase.discount
        // A non-null originalPrice selects the discounted layout: the struck-through figure comes
        // from the bundle price, the current figure from the discount price, both in the discount
        // currency, and missing values fall back to "0".
        if (purchase.originalPrice != null) {
            val originalPrice = bundle?.price ?: "0"
            val currency = discount?.currency.orEmpty()
            binding.productOriginalPrice.show()
            binding.productOriginalPrice.text = formatPrice(originalPrice, currency)
            binding.productOriginalPrice.strikeThrough(true)

            val discountPrice = discount?.price?.toString() ?: "0"
            binding.productPrice.text = formatPrice(discountPrice, currency)
            binding.productRecurring.text = recurringText
        } else {
            binding.productOriginalPrice.hide()
            // Without a discount there is no strike-through, and the price text is empty when the
            // bundle has no price.
            binding.productPrice.text =
                bundle?.price?.let {
                    formatPrice(it, bundle?.currency.orEmpty())
                } ?: ""
            binding.productRecurring.text = recurringText
        }

        // hidePrice hides all price rows, whichever branch above ran.
        if (purchase.hidePrice == true) {
            binding.productRecurring.hide()
            binding.productPrice.hide()
            binding.productOriginalPrice.hide()
        }

        // A null recurring text means totalCredits was null, so the row is hidden.
        if (recurringText == null) {
            binding.productRecurring.hide()
        }

        bindStatusBanner(purchase)
        bindCreditUsage(purchase)
        bindSubscriptionDates(credits.purchaseBundle)
        bindPermissions(credits.permissions)
        binding.productTitle.text = purchase.title

        bindActionVisibility(purchase)
    }

    private fun bindActionVisibility(purchase: Purchase) {
        // Only the exact status string "Onhold" offers the cancel action; any other status hides
        // the label and the button.
        if (purchase.status == "Onhold") {
            bindCancelAction(purchase)
        } else {
            binding.actionLabelView.hide()
            binding.btnActionSubmitView.hide()
        }
    }

    private fun bindPermissions(permissions: List<CreditPermission>) {
        // The adapter and layout manager are rebuilt each time data is bound, including reloads
        // after a cancel.
        if (permissions.isEmpty()) {
            binding.permissionsLayout.hide()
        } else {
            binding.permissionsLayout.show()
        }
        binding.permissionsList.apply {
            layoutManager = LinearLayoutManager(this@UserCreditActivity, LinearLayoutManager.VERTICAL, false)
            adapter = PermissionAdapter().apply {
                setItems(permissions)
            }
            val spacing = spacing(R.dimen.element_spacing_8dp)
            // The count check stops a new spacing decoration from being added on every rebind,
            // since decorations stay on the RecyclerView when its adapter changes.
            if (itemDecorationCount == 0) addItemDecoration(SpacingItemDecoration(spacing))
        }
    }

    private fun loadCreditInfo(id: String, forceRefresh: Boolean) {
        // The loading view covers the screen and the content stays hidden until the first result
        // arrives.
        binding.loadingView.show()
        binding.container.hide()

        // A forced load refreshes the data first and then reads the credit info
        val creditInfo =
            if (forceRefresh) {
                // switchMap starts reading the credit info only after the refresh emits, and each
                // new refresh emission switches to a fresh read.
                viewModel
                    .refreshCreditInfo(this, id)
                    .switchMap { viewModel.getCreditInfo(this, id) }
            } else {
                viewModel.getCreditInfo(this, id)
            }

        // Each call attaches a new observer to a new LiveData chain for the activity's lifecycle.
        creditInfo.observeResult(this) {
            binding.loadingView.hide()
            if (it.isSuccess()) {
                binding.loadingView.hide()
                binding.container.show()
                it.dataOrNull()?.let { data -> bindCreditInfo(data) }
            } else {
                // Any failure replaces the content with the error state; the loading view is
                // already hidden above.
                showErrorState()
            }
        }
    }

    private fun loadImage(image: String) {
        // A blank URL returns without setting imageLoaded, so a later non-blank URL can still
        // load.
        if (image.isBlank()) return

        if (!imageLoaded) {
            imageLoaded = true
            ImageLoader.load(
                binding.subscriptionImage,
                image,
                ImageLoadCallback(this, binding.subscriptionImage)
            )
        }
    }

    private fun bindStatusBanner(purchase: Purchase) {
        // The banner text and icon are chosen by exact, case-sensitive status strings; any other
        // status, including null, hides the banner.
        when (purchase.status) {
            "Onhold" -> {
                binding.statusBanner.root.show()
                binding.statusBanner.message.text = getString(R.string.package_on_hold)
                binding.statusBanner.icon.setImageResource(R.drawable.ic_ico_24_ui_lock)
            }

            "Anomaly" -> {
                binding.statusBanner.root.show()
                binding.statusBanner.message.text = getString(R.string.payment_anomaly)
                binding.statusBanner.icon.setImageResource(R.drawable.ic_ico_24_alerts_error)
            }

            "SepaWaiting" -> {
                binding.statusBanner.root.show()
                binding.statusBanner.message.text = getString(R.string.payment_sepa_waiting)
                binding.statusBanner.icon.setImageResource(R.drawable.ic_ico_24_alerts_error)
            }

            else -> binding.statusBanner.root.hide()
        }
    }

    private fun bindSubscriptionDates(bundle: PurchaseBundle) {
        // Both date sections are shown first and hidden again below when their dates are missing,
        // so their visibility is reset on every bind.
        binding.activeSubscriptionLayout.show()
        binding.endSubscriptionLayout.show()

        // Each date is shown only when it is present and DateParser returns a non-null value;
        // otherwise the view keeps its previous text.
        bundle.purchase?.startDate?.let { DateParser.parse(it) }
            ?.let { binding.startDateView.text = DateFormatter.format(it, this) }

        bundle.purchase?.nextInvoiceDate?.let { DateParser.parse(it) }
            ?.let { binding.nextInvoiceDateView.text = DateFormatter.format(it, this) }

        bundle.purchase?.endDate?.let { DateParser.parse(it) }
            ?.let { binding.endDateView.text = DateFormatter.format(it, this) }

        if (bundle.purchase?.endDate.isNullOrEmpty()) {
            binding.endSubscriptionLayout.hide()
        }
        if (bundle.purchase?.nextInvoiceDate.isNullOrEmpty()) {
            binding.nextInvoiceContainer.hide()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindCreditUsage(purchase: Purchase) {
        val bundle = purchase.details
        val creditsDescription = bundle?.credits?.unitName
            ?.takeIf { it.isNotEmpty() }
            ?: getString(
                if (bundle?.credits?.creditCount == 1) {
                    R.string.common_credit_unit_name
                } else {
                    R.string.common_credits_unit_name
                }
            )

        val totalCredits = purchase.totalCredits
        // The remaining count is shown as the main number and drives the fill width.
        val remainingCredits = purchase.remainingCredits

        val availableLayout = binding.creditUsage.usageLayout
        // The usage section is hidden when either count is null or empty, but its texts and bar
        // are still set below.
        if (totalCredits.isNullOrEmpty() || remainingCredits.isNullOrEmpty()) {
            availableLayout.hide()
        } else {
            availableLayout.show()
        }

        binding.creditUsage.remainingCount.text = remainingCredits ?: "0"
        binding.creditUsage.totalLabel.text = "/ ${totalCredits ?: "0"} ${getString(
            R.string.payments_left_classes,
            creditsDescription
        )}"

        // The bar's weightSum is the total and the fill's weight is the remaining count, so a
        // total of 10 with 4 remaining fills 4/10 of the width; an unparsable or zero total
        // becomes a sum of 1.
        val totalFillWeight = totalCredits?.toIntOrNull() ?: 0
        val leftFillWeight = remainingCredits?.toIntOrNull() ?: 0

        binding.creditUsage.progressBar.weightSum = kotlin.math.max(1, totalFillWeight).toFloat()
        val fillParams = binding.creditUsage.progressFill.layoutParams as LinearLayout.LayoutParams
        fillParams.weight = leftFillWeight.toFloat()
        binding.creditUsage.progressFill.layoutParams = fillParams

        // The used count is total minus remaining, for example 10 - 4 = 6; an unparsable total
        // counts as 0.
        val usedCount = (totalCredits?.toIntOrNull() ?: 0) - leftFillWeight
        binding.creditUsage.usedLabel.text =
            "${getString(R.string.payments_used_classes, creditsDescription)} ($usedCount)"

        // Each bind replaces the listener, so a tap always uses the most recently bound purchase.
        binding.creditUsage.usageLayout.setOnClickListener {
            onUsageClicked(purchase, it)
        }
    }

    private fun onUsageClicked(purchase: Purchase, view: View) {
        // The loading view stays over the screen until the usage request answers; only the id is
        // handed to the next screen.
        val id = purchase.id.orEmpty()
        binding.loadingView.show()
        viewModel.getPurchaseUsage(this, id).observeResult(this) {
            onUsageLoaded(id, it)
        }
    }

    /**
     * The payload is never read, so a star-projected result is enough; only success and the error
     * message matter.
     */
    private fun onUsageLoaded(
        id: String,
        response: ApiResult<*>,
    ) {
        binding.loadingView.hide()
        if (response.isSuccess()) {
            startActivity(
                CreditUsedClassListActivity.createIntent(this, id)
            )
        } else {
            showError(response.errorMessage())
        }
    }

    /**
     * The click listener captures this purchase, whose id is used for the cancel request.
     */
    private fun bindCancelAction(purchase: Purchase) {
        binding.actionLabelView.show()
        binding.btnActionSubmitView.show()
        binding.btnActionSubmitView.text = getString(R.string.payments_package_cancellation)
        binding.btnActionSubmitView.setOnClickListener {
            onCancelClicked(purchase, it)
        }
    }

    private fun onCancelClicked(purchase: Purchase, view: View) {
        // The trailing lambda passes the purchase on to onCancelConfirmed.
        ConfirmDialogs.show(
            this,
            getString(R.string.product_unlock_confirmation_title),
            getString(R.string.product_unlock_confirmation_message),
            getString(R.string.payments_confirm_cancellation_not_now),
            null,
            getString(R.string.common_confirm),
        ) { onCancelConfirmed(purchase) }
    }

    /**
     * The button shows progress until the cancel request answers; on success a forced reload
     * rebinds the whole screen with the new status.
     */
    private fun onCancelConfirmed(purchase: Purchase) {
        val id = purchase.id.orEmpty()
        binding.btnActionSubmitView.startProgress()
        viewModel.cancelPurchase(this, id).observe(this) {
            if (it.isSuccess()) {
                binding.btnActionSubmitView.completeSuccess()
                loadCreditInfo(id, forceRefresh = true)
            } else {
                binding.btnActionSubmitView.completeFailure()
                // Any result that is not a success is read as an ApiError; a null or blank message
                // falls back to the generic error string.
                val message = (it as ApiError<*>).message.let { msg ->
                    if (msg.isNullOrBlank()) getString(R.string.common_error) else msg
                }
                showMessage(message)
            }
        }
    }
}
