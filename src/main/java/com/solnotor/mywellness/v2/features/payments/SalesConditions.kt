/*
 * A no-argument callable that opens the current product's sales conditions in the policy screen
 * under a localized title.
 */
package com.solnotor.mywellness.v2.features.payments

import com.solnotor.mywellness.facility.FacilityPrivacyPolicyActivity
import com.solnotor.mywellness.myflex.R

class SalesConditions(private val activity: ProductActivity) : (() -> Unit) {

	override fun invoke() {
		openPolicy()
	}

	private fun openPolicy() {
		// A missing product or missing text falls back to an empty string, so the screen still
		// opens.
		val content = ProductActivity.getProduct(activity)?.salesConditions ?: ""
		activity.startActivity(FacilityPrivacyPolicyActivity.createIntentWithTitle(activity, content, activity.getString(R.string.payments_sales_conditions)))
	}
}
