/*
 * Shows a purchase confirmation. The toolbar title comes from the "title" extra, and the text is
 * one of two formatted messages filled with the product name.
 */
package com.solnotor.mywellness.v2.features.payments

import android.os.Bundle
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import databinding.PaymentsToolbarBinding

/** Tells the member a purchase went through (extras "title", "name", "isTrial"; data: the purchase's answer URI). */
class PaymentResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payments_text_screen)
        setupToolbar(PaymentsToolbarBinding(findViewById(R.id.toolbarLayout)).toolbar, true)
        title = intent.getStringExtra("title")
        // The trial message is used only when "isTrial" is true; a missing flag counts as false.
        findViewById<TextView>(R.id.screenText).text = getString(
            if (intent.getBooleanExtra("isTrial", false)) R.string.payments_result_trial else R.string.payments_result,
            intent.getStringExtra("name").orEmpty()
        )
    }
}
