/*
 * Lists the classes paid for by one credit purchase, whose id comes from the "id" extra. Each
 * result from getPurchaseUsage hides the loading view. A result with data installs a new adapter
 * showing each class's name and formatted date; one without data shows the error state.
 */
package com.solnotor.mywellness.v2.features.credit

import adapter.PaymentRowHolder
import adapter.PaymentRowsAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import databinding.ActivityUserCreditListBinding
import extensions.hide
import formatters.DateFormatter
import viewmodel.UserCreditViewModel

/** The classes a credit package paid for. */
class CreditUsedClassListActivity : BaseActivity() {
    private val viewModel by viewModels<UserCreditViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityUserCreditListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbarLayout.toolbar, true)
        title = getString(R.string.credit_used_classes_title)
        // Pull-to-refresh is turned off, so the list loads only once per screen creation.
        binding.swipeRefreshLayout.isEnabled = false
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The extra key "id" must match the one written by createIntent.
        viewModel.getPurchaseUsage(this, intent.getStringExtra("id").orEmpty()).observe(this) { result ->
            binding.loadingView.hide()
            // Any result without data, including a failure, ends here with the error state and no
            // list.
            val events = result.data ?: return@observe showErrorState()
            // A fresh adapter is built on each emission, replacing any earlier one.
            binding.recyclerView.adapter = object : PaymentRowsAdapter<CalendarEvent>() {
                override fun bindRow(row: PaymentRowHolder, item: CalendarEvent) =
                    row.bind(item.name.orEmpty(), item.date?.let { DateFormatter.format(it, row.itemView.context) }, null) {}
            }.apply { setItems(events) }
        }
    }

    companion object {
        fun createIntent(context: Context, id: String): Intent =
            Intent(context, CreditUsedClassListActivity::class.java).putExtra("id", id)
    }
}
