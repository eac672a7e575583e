/*
 * Shows a facility text under a toolbar. createIntentWithTitle puts the content and the title into
 * the intent. onCreate reads them back, sets the title and renders the content as HTML in the
 * screen's text view.
 */
package com.solnotor.mywellness.facility

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import databinding.PaymentsToolbarBinding

/** A facility text (policy, conditions) under its title; the text may hold HTML. */
class FacilityPrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payments_text_screen)
        // The toolbar is reached through a binding of the included toolbar layout.
        setupToolbar(PaymentsToolbarBinding(findViewById(R.id.toolbarLayout)).toolbar, true)
        title = intent.getStringExtra("title")
        // Legacy mode separates block elements with blank lines. Missing content gives an empty
        // text.
        findViewById<TextView>(R.id.screenText).text =
            HtmlCompat.fromHtml(intent.getStringExtra("content").orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    companion object {
        @JvmStatic fun createIntentWithTitle(context: Context, content: String, title: String): Intent =
            Intent(context, FacilityPrivacyPolicyActivity::class.java).putExtra("content", content).putExtra("title", title)
    }
}
