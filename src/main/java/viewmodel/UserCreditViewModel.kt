/*
 * Backs the credit and subscription screens. Each read or action is one REST call wrapped in
 * api.load, and all but sendFeedback pass false. credits turns the credit purchases into list
 * rows. sync, cancel and unlock share the private action POST, and several public names are
 * aliases that delegate to the same call.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import billing.BillingProduct
import billing.PurchaseUtils
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import config.ApiConfig
import creditmodel.CreditInfo
import listitems.CreditEmptyItem
import listitems.CreditHeaderItem
import listitems.CreditListItem
import listitems.CreditPurchaseItem
import model.Purchase
import network.RequestExecutor

/** Credit packages, subscriptions, products and feedback; calls observed by a lambda get no Loading step. */
class UserCreditViewModel(app: Application) : AndroidViewModel(app) {
    private val api = RequestExecutor(app, ApiConfig.DEFAULT)

    /** Rows of the credit list: active packages (or an "empty" add row), then the expired ones; none without packages. */
    fun credits(owner: LifecycleOwner) = api.load(false) {
        val all = api.get<List<Purchase>>("/purchases?kind=credit")
        // partition puts the isExpired matches first, so expired holds those and active holds the
        // rest.
        val (expired, active) = all.partition(PurchaseUtils::isExpired)
        val app = getApplication<Application>()
        val rows = mutableListOf<CreditListItem>()
        // Examples: one active and one expired give [active header, active row, expired header,
        // expired row]. Only expired ones give [active header, empty row, expired header, expired
        // rows]. No purchases give an empty list.
        if (all.isNotEmpty()) {
            rows += CreditHeaderItem(app.getString(R.string.credit_active_packages))
            rows += active.map(::CreditPurchaseItem).ifEmpty { listOf(CreditEmptyItem()) }
        }
        if (expired.isNotEmpty()) rows += CreditHeaderItem(app.getString(R.string.credit_expired_packages))
        // The block's result is a new list: rows followed by the expired rows. rows itself is not
        // extended here.
        rows + expired.map(::CreditPurchaseItem)
    }

    fun getUserSubscriptions(owner: LifecycleOwner) = api.load(false) { api.get<List<Purchase>>("/purchases?kind=subscription") }

    fun getProducts(owner: LifecycleOwner, kind: String) = api.load(false) { api.get<List<BillingProduct>>("/products?kind=$kind") }

    fun getPurchase(owner: LifecycleOwner, id: String) = api.load(false) { api.get<CreditInfo>("/purchases/$id") }
    /**
     * Same request as getPurchase, under another name.
     */
    fun getCreditInfo(owner: LifecycleOwner, id: String) = getPurchase(owner, id)

    fun getPurchaseUsage(owner: LifecycleOwner, id: String) = api.load(false) { api.get<List<CalendarEvent>>("/purchases/$id/usage") }

    /** Recounts the remaining credits on the server. */
    fun syncPurchase(owner: LifecycleOwner, id: String) = action(id, "sync")
    /**
     * Both aliases run the same sync action as syncPurchase.
     */
    fun refreshCredits(owner: LifecycleOwner, id: String) = syncPurchase(owner, id)
    fun refreshCreditInfo(owner: LifecycleOwner, id: String) = syncPurchase(owner, id)

    fun cancelPurchase(owner: LifecycleOwner, id: String) = action(id, "cancel")

    /** Unlocks a package on hold. */
    fun changeSubscription(owner: LifecycleOwner, id: String) = action(id, "unlock")

    /**
     * Sends both URLs to the server; the Boolean answer is the result.
     */
    fun updatePaymentMethod(owner: LifecycleOwner, id: String, successUrl: String, errorUrl: String) = api.load(false) {
        api.post<Boolean>("/purchases/$id/payment-method", mapOf("successUrl" to successUrl, "errorUrl" to errorUrl))
    }

    /** Buys a product: the billing stand-in answers unpaid. */
    fun purchase(owner: LifecycleOwner, productId: String) = api.load(false) {
        api.post<Boolean>("/purchases", mapOf("productId" to productId))
    }

    /**
     * The only call here that uses the default argument of load instead of false.
     */
    fun sendFeedback(owner: LifecycleOwner, facilityId: String, category: String, text: String) = api.load {
        api.post<Boolean>("/feedback", mapOf("facilityId" to facilityId, "category" to category, "text" to text))
    }

    /**
     * POSTs with a null body to /purchases/id/name, where name is sync, cancel or unlock. The
     * Boolean answer becomes the result.
     */
    private fun action(id: String, name: String) = api.load(false) { api.post<Boolean>("/purchases/$id/$name", null) }
}
