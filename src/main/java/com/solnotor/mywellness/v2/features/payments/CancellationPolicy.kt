/*
 * A no-argument callable that opens the current product's cancellation policy in the policy screen
 * under a localized title.
 */
package com.solnotor.mywellness.v2.features.payments

import com.solnotor.mywellness.facility.FacilityPrivacyPolicyActivity
import com.solnotor.mywellness.myflex.R

class CancellationPolicy(private val activity: ProductActivity) : (() -> Unit) {

	override fun invoke() {
		openPolicy()
	}

	private fun openPolicy() {
		// A null product or null policy yields an empty string rather than skipping the
		// navigation.
		val content = ProductActivity.getProduct(activity)?.cancellationPolicy ?: ""
		activity.startActivity(FacilityPrivacyPolicyActivity.createIntentWithTitle(activity, content, activity.getString(R.string.payments_cancellation_policy)))
	}
}
