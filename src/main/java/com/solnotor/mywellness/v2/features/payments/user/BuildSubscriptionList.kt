/*
 * Builds the mixed header-and-purchase rows that the subscription screen displays.
 */
package com.solnotor.mywellness.v2.features.payments.user

import model.Purchase
import billing.PurchaseUtils
import com.solnotor.mywellness.myflex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Splits the purchases into an active and an expired section and hands the list over on the main thread.
 */
suspend fun buildSubscriptionList(activity: UserSubscriptionListActivity, all: List<Purchase>) {

	val active = all.filter { !PurchaseUtils.isExpired(it) }
	// Keeps only the expired purchases. For example, three purchases with one expired give the
	// rows [active header, a1, a2, expired header, e1].
	val expired = all.minus(active)

	val subs = mutableListOf<Any>()
	if (active.isNotEmpty()) {
		subs += activity.getString(R.string.payments_active_subscriptions)
		subs.addAll(active)
	} else {
		// The active header appears even with no active purchase, followed by an EmptyState row.
		subs += activity.getString(R.string.payments_active_subscriptions)
		subs += SubscriptionAdapter.EmptyState()
	}
	if (expired.isNotEmpty()) {
		subs += activity.getString(R.string.payments_expire_subscriptions)
		subs.addAll(expired)
	}
	withContext(Dispatchers.Main) {
		updateSubscriptionList(activity, active, subs)
	}
}
