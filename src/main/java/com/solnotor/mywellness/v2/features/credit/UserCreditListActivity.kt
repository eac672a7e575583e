/*
 * Shows the user's credits in a list with pull-to-refresh, an empty-state layout and an add
 * action. onCreate inflates the layout, wires the adapter and the refresh listener, then calls
 * loadCredits. loadCredits shows the loading view and observes the view model's credit result. A
 * successful result fills the adapter, chooses between the list and the empty layout, and sets the
 * add menu item's visibility; a failure shows an error dialog that closes the activity. The
 * adapter's add callback, the empty-layout button and the menu action all open the same product
 * dialog.
 */
package com.solnotor.mywellness.v2.features.credit

import adapter.CreditRecyclerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.v2.features.upselling.ProductPurchasableDialogFragment
import databinding.ActivityUserCreditListBinding
import decoration.SpacingItemDecoration
import dialogs.DialogUtils.showError as showErrorDialog
import utils.DimensionUtils
import livedata.observeNonNull as observeChanges
import listitems.CreditHeaderItem
import listitems.CreditPurchaseItem
import model.Purchase
import extensions.hide
import extensions.show
import viewmodel.UserCreditViewModel

class UserCreditListActivity : BaseActivity() {
    companion object IntentFactory {
        /**
         * The intent carries no extras, so the screen loads everything itself.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, UserCreditListActivity::class.java)
        }
    }

    private val viewModel by viewModels<UserCreditViewModel>()
    /**
     * Null until onCreateOptionsMenu runs. loadCredits uses safe calls on it, so a result that
     * arrives before the menu exists leaves the item's visibility unchanged.
     */
    private var addMenuItem : MenuItem? = null

    private lateinit var binding: ActivityUserCreditListBinding
    private lateinit var creditRecyclerAdapter: CreditRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUserCreditListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbarLayout.toolbar, true)

        binding.recyclerView.let { list ->
            list.layoutManager = LinearLayoutManager(this)
            creditRecyclerAdapter = CreditRecyclerAdapter(object : CreditRecyclerAdapter.Listener {
                override fun onItemClicked(item: CreditHeaderItem) {

                }

                override fun onPurchaseClicked(item: CreditPurchaseItem) {
                    openCreditDetail(item.purchase)
                }

                override fun onAddRequested() {
                    showAddDialog()
                }
            })
            list.adapter = creditRecyclerAdapter
            list.addItemDecoration(SpacingItemDecoration(DimensionUtils.dp(25), true, false).setIncludeEdges(true))
        }

        binding.emptyLayout.addButton.setOnClickListener { showAddDialog() }
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Clearing the list and stopping the swipe indicator right away leaves the loading
            // view from loadCredits as the only progress sign during the reload.
            creditRecyclerAdapter.replaceItems(emptyList())
            binding.swipeRefreshLayout.isRefreshing = false
            loadCredits()
        }

        // load credit list
        loadCredits()

    }

    private fun openCreditDetail(purchase: Purchase) {
        startActivity(UserCreditActivity.createIntentFromPurchase(this, purchase))
    }

    private fun loadCredits() {
        binding.loadingView.show()
        viewModel.credits(this).observeChanges(this) { result ->
            if (result.isSuccess()) {
                // A success with null data counts as an empty list, which shows the empty layout
                // and hides the add item.
                val credits = result.data ?: emptyList()
                if (credits.isNotEmpty()) {
                    // adding is only offered while no "empty" entry is listed
                    addMenuItem?.isVisible = credits.none { it.type == "empty" }
                    binding.emptyLayout.root.hide()
                    binding.recyclerView.show()
                } else {
                    addMenuItem?.isVisible = false
                    binding.emptyLayout.root.show()
                    binding.recyclerView.hide()
                }
                creditRecyclerAdapter.replaceItems(credits)
            } else {
                // The lambda finishes the activity from the error dialog, so a failed load closes
                // this screen instead of showing the list.
                showErrorDialog(this, result.message()) { finish() }
            }
            // Runs after either outcome, so the loading view is hidden once a result arrives.
            binding.loadingView.hide()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_credit_list, menu)
        // Kept so that loadCredits can toggle the item's visibility after each load.
        addMenuItem = menu.findItem(R.id.actionAdd)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.actionAdd) {
            showAddDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun showAddDialog() {
        // Each call builds a new dialog instance and shows it under the same fragment tag.
        ProductPurchasableDialogFragment.newInstance("filter_only_credit",
            ProductPurchasableDialogFragment.InfoBundle(filterProducts = true)).show(supportFragmentManager, "ProductPurchasableDialogFragment")
    }

}
