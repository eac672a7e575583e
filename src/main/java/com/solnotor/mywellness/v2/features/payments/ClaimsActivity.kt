/*
 * Lets the user write a free-text complaint and send it to the selected facility. The send button
 * stays disabled and dimmed until the input holds non-whitespace text. On submit, an analytics
 * event is logged and the view model's sendFeedback is called with a fixed category string. Its
 * result is observed through a LoadCallback that shows loading on the button, reports errors, and
 * closes the screen only on a true result.
 */
package com.solnotor.mywellness.v2.features.payments

import databinding.ActivityClaimsBinding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity

import preferences.AppPreferences

import callback.LoadCallback

import viewmodel.UserCreditViewModel

import analytics.Analytics

class ClaimsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setSubmitEnabled first reads it, so that call must stay after
     * inflation.
     */
    private lateinit var binding: ActivityClaimsBinding

    /**
     * Resolved on first use in sendComplaint; the provider is scoped to this activity, so the same
     * view model survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[UserCreditViewModel::class.java]
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ClaimsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityClaimsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbarLayout.toolbar, true)

        // The input starts empty, so sending is blocked until text arrives.
        setSubmitEnabled(false)

        binding.feedbackInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // isBlank keeps whitespace-only input such as "   " from enabling the button.
                setSubmitEnabled(s != null && !s.isBlank())
            }

            override fun afterTextChanged(s: Editable?) { }

        })

        binding.sendButton.setOnClickListener(this::onSubmitClicked)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        binding.sendButton.apply {
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.5f
        }

    }

    private fun onSubmitClicked(view: View) {
        val feedback = binding.feedbackInput.text.toString()
        sendComplaint(feedback)
    }

    private fun sendComplaint(feedback: String) {
        Analytics.getInstance().logEvent("sendComplains")
        
        // Read when sending, so a facility change made earlier is picked up.
        val facilityId = AppPreferences.SELECTED_FACILITY_ID
        
        // Observing with the activity as owner ties the callbacks to its lifecycle.
        viewModel.sendFeedback(this, facilityId, "Pagamenti", feedback).observe(this, object: LoadCallback<Boolean> {
            override fun onLoading() {
                binding.sendButton.showLoading()
            }

            override fun onError(data: Boolean?, message: String) {
                binding.sendButton.hideLoading()
                showMessage(R.string.common_error)
            }

            override fun onSuccess(data: Boolean) {
                binding.sendButton.hideLoading()

                // A false result is treated like an error, but the screen stays open so the user
                // can retry.
                if(data) {
                    showMessage(R.string.feedback_success_message)
                    finish()
                } else {
                    showMessage(R.string.common_error)
                }
            }
        })


    }
}
