package com.solnotor.mywellness.v2.features.credit

import adapter.PaymentRowHolder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
        binding.swipeRefreshLayout.isEnabled = false
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewModel.getPurchaseUsage(this, intent.getStringExtra("id").orEmpty()).observe(this) { result ->
            binding.loadingView.hide()
            val events = result.data ?: return@observe showErrorState()
            binding.recyclerView.adapter = UsageAdapter(events)
        }
    }

    private class UsageAdapter(val events: List<CalendarEvent>) : RecyclerView.Adapter<PaymentRowHolder>() {
        override fun getItemCount() = events.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentRowHolder(parent)
        override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) = with(events[position]) {
            holder.bind(name.orEmpty(), date?.let { DateFormatter.format(it, holder.itemView.context) }, null) {}
        }
    }

    companion object {
        fun createIntent(context: Context, id: String): Intent =
            Intent(context, CreditUsedClassListActivity::class.java).putExtra("id", id)
    }
}
