/*
 * Handles the server's answer to a purchase request. It always hides the product screen's loading
 * view first. On success it opens the payment result screen with the purchased product's type,
 * name and trial flag, plus the URI given at construction. On failure it shows an error message on
 * the product screen.
 */
package com.solnotor.mywellness.v2.features.payments

import android.content.Intent
import android.net.Uri
import api.ApiResult
import billing.BillingProduct
import com.solnotor.mywellness.myflex.R
import errors.ResultErrors
import formatters.PriceFormatter
import extensions.hide
import results.ApiResults

class PurchaseResultCallback(private val activity: ProductActivity, private val purchase: BillingProduct, private val uri: String) : (ApiResult<Boolean>) -> Unit {

	override fun invoke(result: ApiResult<Boolean>) {
		handleResult(result)
	}

	private fun handleResult(result: ApiResult<Boolean>) {
		ProductActivity.getBinding(activity).loadingView.hide()

		if (ApiResults.isSuccess(result)) {
			val intent = Intent(activity, PaymentResultActivity::class.java)
			intent.putExtra("title", activity.getString(R.string.purchase_successful))
			intent.putExtra("type", purchase.type)
			intent.putExtra("name", purchase.name)
			intent.putExtra("isTrial", purchase.isTrial)
			intent.data = Uri.parse(uri)
			activity.startActivity(intent)
		} else {
			// Prefers the resolved message for the error, then the result's own message, and
			// finally an empty string.
			val error = PriceFormatter.resolveMessage(activity, ResultErrors.getError(result)) ?: ApiResults.getErrorMessage(result) ?: ""
			PriceFormatter.showError(activity, error)
		}
	}
}
