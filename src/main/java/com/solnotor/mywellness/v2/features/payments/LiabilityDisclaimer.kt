/*
 * A no-argument callable that opens the current product's liability disclaimer in the policy
 * screen under a localized title.
 */
package com.solnotor.mywellness.v2.features.payments

import com.solnotor.mywellness.facility.FacilityPrivacyPolicyActivity
import com.solnotor.mywellness.myflex.R

class LiabilityDisclaimer(private val activity: ProductActivity) : (() -> Unit) {

	override fun invoke() {
		openPolicy()
	}

	private fun openPolicy() {
		// A missing product or missing disclaimer text becomes an empty string, and the screen
		// opens anyway.
		val content = ProductActivity.getProduct(activity)?.liabilityDisclaimer ?: ""
		activity.startActivity(FacilityPrivacyPolicyActivity.createIntentWithTitle(activity, content, activity.getString(R.string.payments_liability_disclaimer)))
	}
}
