/*
 * Shows one purchased subscription or credit package and lets the user cancel it, unlock it when
 * on hold, change its payment method or refresh its credits. onCreate reads the purchase id from a
 * deep-link URI or the "id" extra, shows any name and image from the intent at once, then calls
 * loadSubscription with a resync. loadSubscription fetches a CreditInfo through
 * UserCreditViewModel and passes its purchase and permissions to bindPurchase, which calls the
 * bind* helpers that fill each section. Each successful action ends by calling loadSubscription
 * again, so the screen is redrawn from fresh data rather than patched in place.
 */
package com.solnotor.mywellness.v2.features.payments.user

import databinding.UserSubscriptionBinding

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager

import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.home.other.data.OtherInterface
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.widget.OptionListDialogFragment

import events.EventBus as AppEvents
import viewmodel.UserCreditViewModel
import adapter.PermissionAdapter
import utils.ConfirmDialogs
import utils.ViewExtensions
import api.ApiError
import api.ApiResult
import results.ApiResults
import creditmodel.CreditInfo
import creditmodel.CreditPermission
import helpers.DateParser
import utils.ImageLoader
import formatters.DateFormatter
import formatters.PriceFormatter
import session.SessionProvider
import livedata.LiveDataObserver as LiveDataHelper
import analytics.Analytics
import decoration.SpacingItemDecoration
import appbar.ToolbarScrollListener
import model.Purchase

/**
 * purchaseId and imageLoaded are state shared across the whole screen; binding, purchaseId and
 * otherInterface are set in onCreate before any load starts, and purchaseId is read later by every
 * reload listener.
 */
class UserSubscriptionActivity : BaseActivity() {
    /**
     * Builds launch intents; the two private keys identify the overflow menu options.
     */
    companion object Launcher {
        /**
         * Passed to OptionListDialogFragment by onOptionsItemSelected and matched again in the
         * fragment result listener set up in onCreate, so both places must use these same
         * constants.
         */
        private const val SALES_CONDITIONS = "toolbar_action_condition"
        private const val CANCELLATION_POLICY = "toolbar_action_policy"

        /**
         * Puts only the "id" extra, which onCreate reads whenever the intent action is not
         * ACTION_VIEW.
         */
        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, UserSubscriptionActivity::class.java).putExtra(
                "id",
                id
            )
        }

        /**
         * Adds "image" (the first image or empty) and "name" so onCreate can show them before the
         * network load ends; a null purchase id becomes an empty string, which onCreate treats as
         * a failed load.
         */
        fun createIntentForPurchase(context: Context, purchase: Purchase): Intent {
            return createIntent(context, purchase.id() ?: "")
                .putExtra("image", purchase.images().firstOrNull() ?: "")
                .putExtra("name", purchase.name())
        }
    }

    private lateinit var binding: UserSubscriptionBinding
    /**
     * Created lazily, so the first use in onCreate's loadSubscription obtains it from
     * ViewModelProvider with this activity as owner.
     */
    private val viewModel: UserCreditViewModel by lazy { ViewModelProvider(this).get(UserCreditViewModel::class.java) }
    private lateinit var toolbarScrollListener: ToolbarScrollListener
    private lateinit var purchaseId: String
    private lateinit var otherInterface: OtherInterface
    /**
     * Makes loadImage request the header image at most once per activity instance: the first
     * non-blank image wins, whether it comes from the intent or from bindPurchase, and later
     * reloads skip it.
     */
    private var imageLoaded = false

    /**
     * Shows the loading view and hides the content before the request. With resync true,
     * syncPurchase runs first and getPurchase is chained behind it; with false, the purchase is
     * read directly.
     */
    private fun loadSubscription(id: String, resync: Boolean) {
        ViewExtensions.show(binding.loadingView)
        ViewExtensions.hide(binding.container)
        val liveData: LiveData<ApiResult<CreditInfo>>

        if (resync) {
            val syncLiveData = viewModel.syncPurchase(this, id)
            // The switchMap lambda ignores the sync result, so getPurchase runs after every sync
            // emission, successful or not.
            liveData = syncLiveData.switchMap {
                viewModel.getPurchase(this, id)
            }
        } else {
            liveData = viewModel.getPurchase(this, id)
        }

        // On success the content is shown, but binding happens only when both the CreditInfo and
        // its detail's purchase are non-null; any failed result goes to onLoadFailed.
        LiveDataHelper.observeResult(liveData, this) { result ->
            ViewExtensions.hide(binding.loadingView)

            if (ApiResults.isSuccess(result)) {

                ViewExtensions.hide(binding.loadingView)
                ViewExtensions.show(binding.container)

                val creditInfo = ApiResults.data(result)
                creditInfo?.let { item ->
                    item.detail().purchase()?.let {
                        bindPurchase(it, item.permissions())
                    }
                }
            } else {
                onLoadFailed()
            }
        }
    }

    /**
     * A blank image is skipped without setting imageLoaded, so a later call with a real image can
     * still load it.
     */
    private fun loadImage(image: String) {
        if (image.isNotBlank() && !imageLoaded) {
            imageLoaded = true
            val subscriptionImage = binding.subscriptionImage
            ImageLoader.load(
                binding.subscriptionImage,
                image
            ) {
                // The image view is shown only from the callback passed to ImageLoader.
                ViewExtensions.show(subscriptionImage)
            }
        }
    }

    /**
     * Fills every section from one purchase in a fixed order; bindPurchaseActions runs last and
     * sets the action button's click listener for this purchase.
     */
    private fun bindPurchase(purchase: Purchase, permissions: List<CreditPermission>) {
        val image = purchase.images().firstOrNull()
        loadImage(image ?: "")

        // The price row appears only when no next payment exists; with a next payment, its amount
        // is shown by bindDates as "date / price".
        if (purchase.nextPayment() != null) {
            ViewExtensions.hide(binding.llProcuctPriceContainer)
        } else {
            ViewExtensions.show(binding.llProcuctPriceContainer)
        }

        binding.subscriptionName.text = purchase.name() ?: ""
        binding.subscriptionPrice.text =
            PriceFormatter.formatPrice(purchase.product()?.price() ?: "", purchase.product()?.currency() ?: "")

        // A recurrence such as "3" parses to 3 and fills payments_recurrency with 3 and the period
        // name; a missing or non-numeric recurrence gives null and falls through to the credits
        // text below.
        val recurrency =
            purchase.product()?.recurrence()?.toIntOrNull()?.let {
                getString(
                    R.string.payments_recurrency, it,
                    PriceFormatter.periodName(this, purchase.product()?.periodUnit())
                )
            }
        // Fallback credits text: an amount of 10 with an empty unit name gives "10 " plus the
        // plural unit string, an amount of 1 picks the singular, and no credits at all leaves the
        // text empty.
        binding.subscriptionRecurrency.text = recurrency ?: purchase.product()?.credits()?.amount()?.let {
            it.toString() + " " + (purchase.product()?.credits()?.unitName()
                .takeIf { it?.isNotEmpty() ?: false } ?: getString(
                if (purchase.product()?.credits()?.amount() == 1) R.string.common_credit_unit_name else R.string.common_credits_unit_name
            ))
        } ?: ""

        bindStatusBanner(purchase)

        bindDates(purchase)

        bindCreditsInfo(purchase)

        // The payment section is bound only for purchases without an end date; the status test
        // lets through every status other than "Canceled".
        if (purchase.endDate().isNullOrEmpty() && (purchase.status() != "Canceled" || purchase.status() == "Anomaly")) {
            bindPaymentMethod(purchase)
        } else {
            ViewExtensions.hide(binding.paymentLayout)
            ViewExtensions.hide(binding.paymentMethodTitle)
        }

        bindPermissions(permissions)

        binding.subscriptionDescription.text = purchase.description()

        bindPurchaseActions(purchase)
    }

    /**
     * Fills the end, start and next-payment rows; an unparsable date leaves that row's text as it
     * was.
     */
    private fun bindDates(purchase: Purchase) {

        if (!purchase.endDate().isNullOrEmpty()) {
            ViewExtensions.show(binding.endSubscriptionLayout)
            purchase.endDate()?.let {
                DateParser.parse(it)?.let { date ->
                    binding.endSubscriptionDate.text = DateFormatter.format(date, this)
                }
            }
        } else {
            ViewExtensions.hide(binding.endSubscriptionLayout)
        }

        // The start row is always made visible, even when startDate is missing.
        ViewExtensions.show(binding.activeSubscriptionLayout)
        purchase.startDate()?.let {
            DateParser.parse(it)?.let { date ->
                binding.activeSubscriptionDate.text = DateFormatter.format(date, this)
            }
        }

        // Takes the next payment's date, turned into a string and parsed, and falls back to
        // renewalDate when there is no next payment or its date is null.
        val nextPaymentDate =
            purchase.nextPayment()?.date()?.toString()?.let { DateParser.parse(it) } ?: purchase.renewalDate()?.let {
                DateParser.parse(
                    it
                )
            }
        // A missing amount becomes 0f, so the row still shows a zero price next to the date.
        val price = purchase.nextPayment()?.amount()?.toFloat() ?: 0f
        val currency = purchase.product()?.currency() ?: ""
        val priceFormatted = PriceFormatter.formatAmount(price, currency)

        val endDate = purchase.endDate()?.let { DateParser.parse(it) }

        // The next-payment row is hidden when the purchase ends on or before that date, e.g. an
        // end date equal to the next payment date; otherwise it shows "date / price", or "—" when
        // no date is known.
        if (endDate != null && nextPaymentDate != null && endDate <= nextPaymentDate) {
            ViewExtensions.hide(binding.nextSubscriptionLayout)
        } else {
            binding.nextSubscriptionDate.text =
                nextPaymentDate?.let { DateFormatter.format(it, this) + " / " + priceFormatted }
                    ?: "—"
        }
    }

    /**
     * Each of the three known statuses shows the banner with its own text and icon; any other
     * status, null included, hides it.
     */
    private fun bindStatusBanner(purchase: Purchase) {
        when (purchase.status()) {
            "Anomaly" -> {
                ViewExtensions.show(binding.statusBanner.root)
                binding.statusBanner.statusText.text = getString(R.string.payment_anomaly)
                binding.statusBanner.statusIcon.setImageResource(R.drawable.ic_ico_24_alerts_error)
            }
            "Onhold" -> {
                ViewExtensions.show(binding.statusBanner.root)
                binding.statusBanner.statusText.text = getString(R.string.subscription_on_hold)
                binding.statusBanner.statusIcon.setImageResource(R.drawable.ic_ico_24_ui_lock)
            }
            "SepaWaiting" -> {
                ViewExtensions.show(binding.statusBanner.root)
                binding.statusBanner.statusText.text = getString(R.string.payment_sepa_waiting)
                binding.statusBanner.statusIcon.setImageResource(R.drawable.ic_ico_24_alerts_error)
            }
            else -> {
                ViewExtensions.hide(binding.statusBanner.root)
            }
        }
    }

    /**
     * Fills the credits card with remaining, total and used counts and a proportional bar, and
     * makes the card clickable to refresh credits.
     */
    @SuppressLint("SetTextI18n")
    private fun bindCreditsInfo(purchase: Purchase) {
        // Uses the product's unit name when non-empty, else the singular string for an amount of
        // exactly 1 and the plural string for anything else.
        val creditUnit = purchase.product()?.credits()?.unitName().takeIf { !it.isNullOrEmpty() } ?: getString(
            if (purchase.product()?.credits()?.amount() == 1) R.string.common_credit_unit_name else R.string.common_credits_unit_name
        )
        val total = purchase.product()?.credits()?.amount()?.toString()
        val left = purchase.creditsLeft()

        val creditLayout = binding.creditsLayout.creditsContainer
        // Hides the card when either count is missing, yet the fields below are still filled using
        // "0" defaults.
        if (total.isNullOrEmpty() || left.isNullOrEmpty()) {
            ViewExtensions.hide(creditLayout)
        } else {
            ViewExtensions.show(creditLayout)
        }

        binding.creditsLayout.leftCredits.text = left ?: "0"
        // With a numeric recurrence, e.g. total 10 and recurrence 2, the text is
        // product_units_every with "/ 10", the unit and "2 " plus the plural period name (it > 1);
        // without it, payments_left_classes gets "/ 10 " plus the unit.
        binding.creditsLayout.totalCredits.text = purchase.product()?.recurrence()?.toIntOrNull()?.let {
            getString(
                R.string.product_units_every,
                "/ ${total ?: "0"}",
                creditUnit,
                it.toString() + " " + PriceFormatter.periodName(
                    this,
                    purchase.product()?.periodUnit(),
                    it > 1
                )
            )
        } ?: getString(R.string.payments_left_classes, "/ ${total ?: "0"} $creditUnit")
        // The bar's weightSum is the total, forced to at least 1 so a zero or unparsable total
        // still gives a usable sum; with total 10 and left 4 the progress child takes 4 of 10
        // weight units.
        binding.creditsLayout.creditsBar.weightSum = (total?.toIntOrNull() ?: 0).coerceAtLeast(1).toFloat()
        val layoutParams = binding.creditsLayout.creditsProgress.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = (left?.toIntOrNull() ?: 0).toFloat()
        binding.creditsLayout.creditsProgress.layoutParams = layoutParams
        // Counts that don't parse are taken as 0, so total 10 and left 4 show "(6)", while a
        // missing total with left 4 shows "(-4)".
        val usedUnits = (total?.toIntOrNull() ?: 0) - (left?.toIntOrNull() ?: 0)
        binding.creditsLayout.usedCredits.text =
            getString(R.string.payments_used_classes, creditUnit) + " ($usedUnits)"
        // A tap asks the server to refresh credits and, on success, reloads without resync; on
        // failure only the loading view is hidden.
        binding.creditsLayout.creditsContainer.setOnClickListener {
            ViewExtensions.show(binding.loadingView)
            LiveDataHelper.observeResult(
                viewModel.refreshCredits(this, purchaseId),
                this
            ) { result ->
                ViewExtensions.hide(binding.loadingView)
                if (ApiResults.isSuccess(result)) {
                    loadSubscription(purchaseId, false)
                }
            }
        }
    }

    /**
     * A non-null card type selects the card branch; otherwise the purchase is treated as a bank
     * account. In both, a blank key value hides the divider and payment info instead.
     */
    private fun bindPaymentMethod(purchase: Purchase) {
        if (purchase.paymentMethod()?.cardType() != null) {
            purchase.paymentMethod()?.cardType().takeIf { !it.isNullOrBlank() }?.let {
                binding.paymentIcon.setImageResource(R.drawable.ic_payments_card)
                // Joins card type, five asterisks and the last digits, e.g. type "CARD" and digits
                // "1234" give "CARD *****1234"; the expiry is shown as month "/" year.
                binding.paymentMethodLabel.text =
                    purchase.paymentMethod()?.let { method -> method.cardType() + " *****" + method.lastDigits() }
                        ?: ""
                ViewExtensions.show(binding.paymentExpire)
                binding.paymentExpire.text =
                    purchase.paymentMethod()?.let { method -> method.expiryMonth() + "/" + method.expiryYear() }
            } ?: run {
                ViewExtensions.hide(binding.paymentDivider)
                ViewExtensions.hide(binding.paymentInfo)
            }
        } else {
            purchase.paymentMethod()?.lastDigits().takeIf { !it.isNullOrBlank() }?.let {
                binding.paymentIcon.setImageResource(R.drawable.ic_payment_bank_account)
                // The bank account label shows a run of asterisks followed by the last digits, and
                // the expiry field is hidden because it has no meaning here.
                binding.paymentMethodLabel.text = "*****************" + purchase.paymentMethod()?.lastDigits()
                ViewExtensions.hide(binding.paymentExpire)
            } ?: run {
                ViewExtensions.hide(binding.paymentDivider)
                ViewExtensions.hide(binding.paymentInfo)
            }
        }
        // The listener holds the purchase from this bind; each reload sets a new one. Success and
        // error parameters are built from the purchase id and payment amount, and a successful
        // update reloads with resync so the new method is fetched after syncing.
        binding.paymentChangeButton.setOnClickListener {
            val amount = PriceFormatter.paymentAmount(this, purchase)
            val id = purchase.id() ?: ""
            val successUrl = DateFormatter.successParameter(this, id, amount)
            val errorUrl = DateFormatter.errorParameter(this, id, amount)
            viewModel.updatePaymentMethod(
                this,
                id,
                successUrl,
                errorUrl
            )
                .observe(this) { result ->
                    if (ApiResults.isSuccess(result)) {
                        loadSubscription(purchaseId, true)
                    }
                }
        }
    }

    /**
     * "Onhold" purchases get the unlock action; every other status goes through the cancel rules.
     */
    private fun bindPurchaseActions(purchase: Purchase) {
        if (purchase.status() == "Onhold") {
            bindOnHoldActions(purchase)
        } else {
            bindCancellableSubscription(purchase)
        }
    }

    /**
     * The cancel action shows for a cancellable purchase that either has an end date, renews
     * automatically and isn't "Canceled", or has no end date and is neither "SepaWaiting" nor
     * "Anomaly"; && binds tighter than ||, which gives these two groups.
     */
    private fun bindCancellableSubscription(purchase: Purchase) {
        if (purchase.cancellable() == true && !purchase.endDate().isNullOrEmpty() && purchase.autoRenew() == true && purchase.status() != "Canceled" || purchase.cancellable() == true && purchase.endDate()
                .isNullOrEmpty() && purchase.status() != "SepaWaiting" && purchase.status() != "Anomaly"
        ) {
            setCancelVisibility(true)
        } else {
            setCancelVisibility(false)
        }

        // The disclaimer is formatted with the renewal date; the cancel dialog below uses the end
        // date instead.
        binding.actionLabelView.text = getString(
            R.string.payments_disclaimer_subscription_cancellation,
            purchase.renewalDate()?.let { DateParser.parse(it) }
                ?.let { date -> DateFormatter.format(date, this) }
        )

        binding.btnActionSubmitView.text =
            getString(R.string.payments_subscription_cancellation)
        // Each tap records the "cancelSubscription" event before the dialog opens, so the event
        // counts taps, not confirmed cancellations; only the confirm callback calls
        // cancelPurchase.
        binding.btnActionSubmitView.setOnClickListener {
            Analytics.getInstance().trackEvent("cancelSubscription")
            val title = getString(R.string.payments_confirm_cancellation_title)
            val dialogMessage = getString(
                R.string.payments_confirm_cancellation_message,
                purchase.endDate()?.let { DateParser.parse(it) }?.let { date -> DateFormatter.format(date, this) }
            )
            val cancel = getString(R.string.payments_confirm_cancellation_not_now)
            val confirm = getString(R.string.common_confirm)
            ConfirmDialogs.show(
                this,
                title,
                dialogMessage,
                cancel,
                null,
                confirm
            ) {
                cancelPurchase(purchase.id() ?: "")
            }
        }
    }

    /**
     * Shows the label and button whatever their earlier visibility, and routes confirmation to
     * changeSubscription, which unlocks the on-hold package.
     */
    private fun bindOnHoldActions(purchase: Purchase) {
        ViewExtensions.show(binding.actionLabelView)
        ViewExtensions.show(binding.btnActionSubmitView)
        binding.actionLabelView.text = getString(R.string.product_onhold_description)
        ViewExtensions.show(binding.btnActionSubmitView)
        binding.btnActionSubmitView.text = getString(R.string.payments_package_cancellation)
        binding.btnActionSubmitView.setOnClickListener {
            val title = getString(R.string.product_unlock_confirmation_title)
            val dialogMessage = getString(R.string.product_unlock_confirmation_message)
            val cancel = getString(R.string.payments_confirm_cancellation_not_now)
            val confirm = getString(R.string.common_confirm)
            ConfirmDialogs.show(
                this,
                title,
                dialogMessage,
                cancel,
                null,
                confirm
            ) {
                changeSubscription(purchase.id() ?: "")
            }
        }
    }

    /**
     * An empty list hides the section, but the adapter is still set so stale rows from an earlier
     * bind are replaced.
     */
    private fun bindPermissions(permissions: List<CreditPermission>) {
        if (permissions.isEmpty()) {
            ViewExtensions.hide(binding.permissionsLayout)
        } else {
            ViewExtensions.show(binding.permissionsLayout)
        }
        // A new layout manager and adapter are set on every bind.
        binding.permissionsList.apply {
            layoutManager = LinearLayoutManager(
                this@UserSubscriptionActivity, LinearLayoutManager.VERTICAL, false
            )
            val permissionAdapter = PermissionAdapter()
            permissionAdapter.setItems(permissions)
            adapter = permissionAdapter
            // Reloads call this again, so the spacing decoration is added only when none is
            // present; without this check the gaps would grow with each reload.
            if (itemDecorationCount == 0) addItemDecoration(
                SpacingItemDecoration(
                    ViewExtensions.dimensionPixels(
                        this,
                        R.dimen.element_spacing_8dp
                    )
                )
            )
        }
    }

    /**
     * Order matters: the binding must exist before purchaseId is checked and before
     * loadSubscription, and listeners are registered before the first load starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserSubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true)
        otherInterface = SessionProvider.getOtherInterface(this)

        // Get/verify input data (Either from launcher or through intent)
        val fromDeepLink = intent.action == Intent.ACTION_VIEW
        // A VIEW intent uses the last path segment of its data URI, e.g. a path ending in "abc"
        // gives "abc"; other launches use the "id" extra, and either missing value becomes empty.
        purchaseId =
            if (fromDeepLink) intent.data?.lastPathSegment ?: "" else intent.getStringExtra("id")
                ?: ""

        // A blank id stops setup here, so no toolbar listener, result listener or load is
        // registered.
        if (purchaseId.isNullOrBlank()) {
            onLoadFailed()
            return
        }

        supportActionBar?.setTitle("")
        binding.collapsingToolbar.title = ""

        // The collapsed title shows the subscription name above 70% scroll and is cleared below
        // it; exactly 0.7 leaves the current title.
        toolbarScrollListener = object : ToolbarScrollListener(this, toolbar = binding.toolbar) {
            override fun onScrollPercentChanged(
                currentScroll: Int,
                totalScroll: Int,
                verticalOffset: Int,
                percent: Float
            ) {
                super.onScrollPercentChanged(currentScroll, totalScroll, verticalOffset, percent)
                if (percent < 0.7f) {
                    supportActionBar?.setTitle("")
                } else if (percent > 0.7f) {
                    supportActionBar?.setTitle(binding.subscriptionName.text)
                }
            }
        }.apply {
            setActive(true)
        }

        binding.appBarLayout.addOnOffsetChangedListener(toolbarScrollListener)

        // Shown straight from the intent while loading; bindPurchase overwrites the name with the
        // server value.
        binding.subscriptionName.text = intent.getStringExtra("name") ?: ""
        loadImage(intent.getStringExtra("image") ?: "")

        // Registered in onCreate with this activity as lifecycle owner, so a selection made in the
        // dialog from onOptionsItemSelected is delivered here, even after the activity is
        // recreated. Unknown keys or an empty result are ignored.
        supportFragmentManager.setFragmentResultListener(
            "OptionListDialogFragment_result",
            this
        ) { _, result ->
            OptionListDialogFragment.getResult(result)?.item()?.key()
                ?.let { selectedItem ->
                    when (selectedItem) {
                        SALES_CONDITIONS -> otherInterface.onOtherItemClicked(
                            this,
                            "salesConditions"
                        )
                        CANCELLATION_POLICY -> otherInterface.onOtherItemClicked(
                            this,
                            "cancellationPolicy"
                        )
                    }
                }
        }

        // Loading Data
        loadSubscription(purchaseId, true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_subscription, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The overflow item only opens the dialog; the choice is handled by the result listener
     * registered in onCreate.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.actionOverflow) {
            val items = listOf(
                OptionListDialogFragment.OptItem(
                    SALES_CONDITIONS,
                    getString(R.string.payments_sales_conditions)
                ),
                OptionListDialogFragment.OptItem(
                    CANCELLATION_POLICY,
                    getString(R.string.payments_cancellation_policy)
                )
            )

            val dialogFragment = OptionListDialogFragment.newInstance(
                items,
                getString(R.string.my_credit_condition)
            )
            dialogFragment.show(supportFragmentManager, "OptionListDialogFragment")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The label and button are always toggled together, with GONE so hidden actions take no space.
     */
    private fun setCancelVisibility(visible: Boolean) {
        binding.actionLabelView.visibility = if (visible) View.VISIBLE else View.GONE
        binding.btnActionSubmitView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * On success the button shows success, the screen reloads with resync and
     * "UserSubscriptionChange" is posted; stopLoading runs after either branch.
     */
    private fun changeSubscription(id: String) {
        binding.btnActionSubmitView.startLoading()
        val liveData = viewModel.changeSubscription(this, id)

        liveData.observe(this) { result ->
            if (ApiResults.isSuccess(result)) {
                binding.btnActionSubmitView.showSuccess()
                loadSubscription(purchaseId, true)
                AppEvents.post("UserSubscriptionChange")
            } else {
                // Relies on every non-success result being an ApiError.
                result as ApiError
                val message = result.message()
                val text = if (message.isNullOrBlank()) {
                    getString(R.string.common_error)
                } else {
                    // The message is split on "|": the second token is mapped by
                    // PriceFormatter.errorMessage, then the first token is used, then the generic
                    // error, e.g. "Failed|CODE" shows the text mapped from "CODE" or else
                    // "Failed".
                    message.split("|")
                        .let { tokens ->
                            PriceFormatter.errorMessage(
                                this,
                                tokens.getOrNull(1)
                            ) ?: tokens.firstOrNull()
                            ?: getString(R.string.common_error)
                        }
                }
                showError(text)
            }
            binding.btnActionSubmitView.stopLoading()
        }
    }

    /**
     * Unlike changeSubscription, stopLoading runs only on failure, so after success the button
     * stays in its success state until the reload rebinds it; the error message is shown unsplit.
     */
    private fun cancelPurchase(id: String) {
        binding.btnActionSubmitView.startLoading()
        val liveData = viewModel.cancelPurchase(this, id)
        liveData.observe(this) { result ->
            if (ApiResults.isSuccess(result)) {
                binding.btnActionSubmitView.showSuccess()
                loadSubscription(purchaseId, true)
                AppEvents.post("UserSubscriptionChange")
            } else {
                binding.btnActionSubmitView.stopLoading()
                result as ApiError
                val message = result.message()
                val text = if (message.isNullOrBlank()) {
                    getString(R.string.common_error)
                } else {
                    message
                }

                showError(text)
            }
        }
    }
}
