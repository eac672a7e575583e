/*
 * Lists the user's subscriptions in active and expired sections, and lets the user open a
 * non-expired one or start buying a new one. A load runs at the end of onCreate, on swipe refresh,
 * on a "UserSubscriptionChange" bus event, on the error dialog's retry, and when a result with
 * request code 120 returns. Each load shows the loading view. A non-empty result is handed to
 * buildSubscriptionList on an IO coroutine, which switches to the main thread to update the
 * adapter; an empty result shows the empty layout instead.
 */
package com.solnotor.mywellness.v2.features.payments.user

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import model.Purchase
import billing.PurchaseUtils
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.v2.features.upselling.ProductPurchasableDialogFragment
import databinding.ActivityUserSubscriptionListBinding
import decorations.EdgeSpacingItemDecoration
import decoration.SpacingItemDecoration
import dialogs.DialogUtils
import events.EventBus
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import livedata.LiveDataObserver as LiveDataUtils
import results.ApiResults
import viewmodel.UserCreditViewModel
import utils.ViewExtensions

class UserSubscriptionListActivity : BaseActivity() {

	private lateinit var binding: ActivityUserSubscriptionListBinding

	private val viewModel by lazy {
		ViewModelProvider(this).get(UserCreditViewModel::class.java)
	}

	private lateinit var subscriptionAdapter: SubscriptionAdapter
	private var addMenuItem: MenuItem? = null
	private var buildJob: Job? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ActivityUserSubscriptionListBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setupToolbar(binding.toolbarLayout.toolbar, true)

		val subscriptionRecycler = binding.recyclerView
		subscriptionRecycler.layoutManager = LinearLayoutManager(this)
		subscriptionAdapter = SubscriptionAdapter()
		subscriptionRecycler.adapter = subscriptionAdapter
		subscriptionRecycler.setHasFixedSize(true)
		val sideSpacing = subscriptionRecycler.resources.getDimensionPixelSize(R.dimen.element_spacing)
		subscriptionRecycler.addItemDecoration(SpacingItemDecoration(sideSpacing, true, false).includeEdges(true))
		subscriptionRecycler.addItemDecoration(EdgeSpacingItemDecoration(sideSpacing, true, true))

		// Expired purchases cannot be opened
		subscriptionAdapter.setOnPurchaseClickListener {
			if (!PurchaseUtils.isExpired(it)) {
				openExistingSubscription(it)
			}
		}

		// The adapter's add row, the empty layout's button and the toolbar add action all open the
		// same subscription-only purchase dialog, but the menu action logs a different analytics
		// event.
		subscriptionAdapter.setOnAddClickListener {
			Analytics.getInstance().logEvent("viewSubscription")
			showPurchaseDialog()
		}
		binding.emptyLayout.actionButton.setOnClickListener {
			Analytics.getInstance().logEvent("viewSubscription")
			showPurchaseDialog()
		}

		binding.swipeRefresh.setOnRefreshListener {
			// Clears the list and stops the swipe spinner at once; the loading view shows the
			// reload's progress instead.
			subscriptionAdapter.setItems(emptyList())
			binding.swipeRefresh.isRefreshing = false
			retrieveUserSubscriptionList()
		}
		// The subscription is keyed by this class, the same key onDestroy releases, and null
		// emissions do not trigger a reload.
		val event = EventBus.subscribe(UserSubscriptionListActivity::class.java, arrayOf("UserSubscriptionChange"))
		event.observe(this) {
			if (it != null) {
				retrieveUserSubscriptionList()
			}
		}

		retrieveUserSubscriptionList()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_user_subscriptions, menu)
		addMenuItem = menu.findItem(R.id.actionAdd)

		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() {
		super.onDestroy()
		EventBus.unsubscribe(UserSubscriptionListActivity::class.java)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.actionAdd) {
			Analytics.getInstance().logEvent("addNewSubscription")

			showPurchaseDialog()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	private fun showPurchaseDialog() {
		// The filter string limits the dialog to subscriptions, and every InfoBundle field is null
		// with the flag false.
		val dialog = ProductPurchasableDialogFragment.newInstance("filter_only_subscription", ProductPurchasableDialogFragment.InfoBundle(null, null, null, null, false))
		dialog.show(supportFragmentManager, "ProductPurchasableDialogFragment")
	}

	private fun openExistingSubscription(purchase: Purchase) {
		Analytics.getInstance().logEvent("existingSubscription")
		val intent = UserSubscriptionActivity.createIntentForPurchase(this, purchase)
		startActivity(intent)
	}

	private fun retrieveUserSubscriptionList() {
		ViewExtensions.show(binding.loadingView)
		LiveDataUtils.observe(viewModel.getUserSubscriptions(this), this, { last ->
			val success = ApiResults.isSuccess(last)
			if (success) {
				// A null data payload counts as an empty list and takes the empty-state branch.
				val subscriptions = ApiResults.getData(last) ?: emptyList()
				if (subscriptions.isNotEmpty()) {
					ViewExtensions.hide(binding.emptyLayout.root)
					// Splitting the list runs off the main thread, and buildSubscriptionList
					// switches back to Main before it touches the adapter. A newer load cancels an
					// older build, and leaving the screen cancels it.
					buildJob?.cancel()
					buildJob = lifecycleScope.launch(Dispatchers.IO) {
						buildSubscriptionList(this@UserSubscriptionListActivity, subscriptions)
					}
				} else {
					// With no purchases at all, the list holds only the active header and the
					// empty layout is shown.
					subscriptionAdapter.setItems(listOf(getString(R.string.payments_active_subscriptions)))
					ViewExtensions.show(binding.emptyLayout.root)
				}
			} else {
				val errorMsg = ApiResults.getErrorMessage(last)
				// Retry restarts the whole load, so the loading view shows again.
				DialogUtils.showError(this, errorMsg, { retrieveUserSubscriptionList() })
			}
			// Runs right after the coroutine is launched, so the loading view can disappear before
			// the built list arrives.
			ViewExtensions.hide(binding.loadingView)
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Any result for request code 120 reloads the list, whatever the result code or data.
		if (requestCode == 120) {
			retrieveUserSubscriptionList()
		}
	}

	companion object Launcher {

		fun createIntent(context: Context): Intent {
			return Intent(context, UserSubscriptionListActivity::class.java)
		}
	}
}
