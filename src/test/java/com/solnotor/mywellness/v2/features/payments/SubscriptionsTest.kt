/*
 * Robolectric tests for the subscription list, the subscription detail and the product purchase
 * screens, each run against a local server seeded from JSON. detail() opens a subscription detail
 * against the backend the test has already started and waits for the container to become visible.
 * product() starts a backend with one product and opens ProductActivity with a BillingProduct
 * built in the test. The tests check row order and taps, confirmation dialogs, toasts, an EventBus
 * event, the intents started, and what the server stored.
 */
package com.solnotor.mywellness.v2.features.payments

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import billing.BillingProduct
import com.solnotor.mywellness.facility.FacilityPrivacyPolicyActivity
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.payments.user.UserSubscriptionActivity
import com.solnotor.mywellness.v2.features.payments.user.UserSubscriptionListActivity
import events.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: ScreenBackend

    @After fun stop() = backend.stop()

    /**
     * Unlike the credit tests' helper, this one creates no backend, so the test must assign
     * backend first. Several calls can then open different purchases from the same server, as the
     * cancel-offer test does.
     */
    private fun detail(id: String): UserSubscriptionActivity {
        val activity = Robolectric.buildActivity(UserSubscriptionActivity::class.java, UserSubscriptionActivity.createIntent(app, id)).setup().get()
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        return activity
    }

    private fun product(): ProductActivity {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"products":[{"id":"p1","type":"subscription","name":"Gold"}]}""")
        // "No refunds" appears only in this BillingProduct handed through the intent, because the
        // backend's product JSON has no sales conditions.
        val product = BillingProduct("p1", "subscription", "Gold", salesConditions = "No refunds")
        return Robolectric.buildActivity(ProductActivity::class.java, ProductActivity.createIntent(app, product)).setup().get()
    }

    @Test
    fun listShowsActiveThenExpiredAndOpensOnlyActiveOnes() {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[{"id":"s1","kind":"subscription","name":"Gold"},
            {"id":"s2","kind":"subscription","name":"Old","endDate":"2020-01-01"},{"id":"c1","kind":"credit"}]}""")
        val activity = Robolectric.buildActivity(UserSubscriptionListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 3 must also be laid out before the rows are collected, otherwise the !! on a
        // missing holder would throw.
        ScreenBackend.waitUntil { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(3) != null }
        val rows = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Active subscriptions", "Gold", "Expired subscriptions", "Old"),
            rows.map { it.findViewById<TextView>(R.id.rowTitle).text.toString() })
        // Tapping the expired row should start nothing, so nextStartedActivity is null. Tapping
        // the active row starts the detail with id "s1".
        rows[3].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        rows[1].performClick()
        assertEquals("s1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
        // a purchase with no product and no currency still shows its next payment row
        assertEquals("—", detail("s1").findViewById<TextView>(R.id.nextSubscriptionDate).text.toString())
    }

    @Test
    fun cancelConfirmedReloadsTheEndedSubscriptionAndPostsTheChange() {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[{"id":"s1","kind":"subscription","name":"Gold","status":"Active",
            "cancellable":true,"autoRenew":true,"nextInvoiceDate":"2030-02-01","endDate":"2030-02-01","details":{"price":"30","currency":"EUR"}}]}""")
        val changes = EventBus.subscribe(SubscriptionsTest::class.java, arrayOf("UserSubscriptionChange"))
        // An empty observeForever keeps the returned LiveData observed for the whole test, so its
        // value can be read after the cancel.
        changes.observeForever {}
        val activity = detail("s1")
        val cancel = activity.findViewById<TextView>(R.id.btnActionSubmitView)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertTrue(activity.findViewById<TextView>(R.id.actionLabelView).text.contains("2030"))
        cancel.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("2030"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After confirmation the detail is expected to reload: the cancel button is hidden, the
        // end-subscription layout is shown and the change event is posted.
        ScreenBackend.waitUntil { cancel.visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.endSubscriptionLayout).visibility)
        assertEquals("UserSubscriptionChange", changes.value)
        EventBus.unsubscribe(SubscriptionsTest::class.java)
    }

    @Test
    fun cancelIsOfferedOnlyToCancellableRenewingOrOpenEndedOnes() {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[
            {"id":"renewing","cancellable":true,"autoRenew":true,"endDate":"2030-01-01","status":"Active","details":{"currency":"EUR"}},
            {"id":"ending","cancellable":true,"autoRenew":false,"endDate":"2030-01-01","status":"Active","details":{"currency":"EUR"}},
            {"id":"anomaly","cancellable":true,"status":"Anomaly","details":{"currency":"EUR"}},
            {"id":"fixed","cancellable":false,"details":{"currency":"EUR"}}]}""")
        val shown = listOf("renewing", "ending", "anomaly", "fixed")
            .filter { detail(it).findViewById<View>(R.id.btnActionSubmitView).visibility == View.VISIBLE }
        assertEquals(listOf("renewing"), shown)
    }

    @Test
    fun policiesOpenThePolicyScreenWithTheProductText() {
        val activity = product()
        activity.findViewById<View>(R.id.salesConditions).performClick()
        val sales = shadowOf(activity).nextStartedActivity
        assertEquals(FacilityPrivacyPolicyActivity::class.java.name, sales.component!!.className)
        assertEquals("No refunds Sales conditions", sales.getStringExtra("content") + " " + sales.getStringExtra("title"))
        // LiabilityDisclaimer is built for the activity and invoked at once. It is expected to
        // start an activity whose content extra is an empty string.
        LiabilityDisclaimer(activity)()
        assertEquals("", shadowOf(activity).nextStartedActivity.getStringExtra("content"))
    }

    @Test
    fun purchaseShowsTheUnpaidErrorAndOpensTheResultOncePaid() {
        val activity = product()
        val loading = activity.findViewById<View>(R.id.loadingView)
        activity.findViewById<View>(R.id.buyButton).performClick()
        ScreenBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.payments_error_unpaid), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, loading.visibility)

        backend.server.paid = true
        activity.findViewById<View>(R.id.buyButton).performClick()
        // peek, not next, is used while waiting, so the started intent is not consumed before it
        // is read on the following line.
        ScreenBackend.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentResultActivity::class.java.name, result.component!!.className)
        assertEquals("Gold", result.getStringExtra("name"))
        // The seed had no purchases, so exactly one stored purchase means the refused first tap
        // stored none.
        assertEquals(1, backend.server.db.getAsJsonArray("purchases").size())
    }
}
