/*
 * Robolectric tests for the credit-package list and detail screens and for the claims screen. Each
 * test runs a real activity against a local server seeded from a JSON string. Each test or helper
 * first builds a ScreenBackend, which starts the server and sets the base-URL system property, and
 * only then launches the activity with setup(). It then polls ScreenBackend.waitUntil until the
 * asynchronous load shows in the views, and only then asserts. Some tests also read the server's
 * db afterwards to check what the screen sent, and the @After hook stops whichever backend the
 * field holds last.
 */
package com.solnotor.mywellness.v2.features.payments

import android.content.DialogInterface
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.credit.UserCreditActivity
import com.solnotor.mywellness.v2.features.credit.UserCreditListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import preferences.AppPreferences
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class CreditsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test, or detail(), assigns this before launching an activity, so the base URL is set
     * before the screen loads. If a test ended before assigning it, stop() would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var backend: ScreenBackend

    @After fun stop() = backend.stop()

    /**
     * Seeds the backend with a profile and the single given purchase, then opens the detail for id
     * "c1", so the purchase JSON must carry that id. It returns only once the container has turned
     * visible, that is, once loading has finished.
     */
    private fun detail(purchase: String): UserCreditActivity {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[$purchase]}""")
        val activity = Robolectric.buildActivity(UserCreditActivity::class.java, UserCreditActivity.createIntent(app, "c1")).setup().get()
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        return activity
    }

    /**
     * Reads a view's text as a String so assertions can compare it with plain literals.
     */
    private fun UserCreditActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun creditListShowsSectionsOpensAPackageAndShowsTheEmptyLayout() {
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[{"id":"c1","kind":"credit","name":"Ten classes"},
            {"id":"c2","kind":"credit","name":"Old","endDate":"2020-01-01"},{"id":"s1","kind":"subscription"}]}""")
        val activity = Robolectric.buildActivity(UserCreditListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for the holder at position 1 as well as the count is needed because RecyclerView
        // lays rows out only while the main looper runs. Without it,
        // findViewHolderForAdapterPosition below could return null.
        ScreenBackend.waitUntil { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Ten classes", row.findViewById<TextView>(R.id.rowTitle).text.toString())
        row.performClick()
        assertEquals("c1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))

        // The first backend is stopped before the field is replaced, because @After stops only the
        // one the field holds at the end.
        backend.stop()
        backend = ScreenBackend("""{"profile":{"id":"u1"},"purchases":[]}""")
        val empty = Robolectric.buildActivity(UserCreditListActivity::class.java).setup().get()
        // With an empty purchases array the empty layout is expected to appear and the list to be
        // hidden, the reverse of the first half.
        ScreenBackend.waitUntil { empty.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun onholdPackageIsCancelledAfterConfirmationAndReloaded() {
        // Ten total credits and two usage entries give 10 - 2 = 8 left and a used label ending in
        // "(2)". The "Onhold" status should show the on-hold string.
        val activity = detail("""{"id":"c1","kind":"credit","name":"Ten classes","status":"Onhold","totalCredits":"10","usage":["e1","e2"]}""")
        assertEquals(app.getString(R.string.package_on_hold), activity.text(R.id.statusText))
        // the refresh before the load recounted the credits left from the usage
        assertEquals("8", activity.text(R.id.leftCredits))
        assertTrue(activity.text(R.id.usedCredits).endsWith("(2)"))

        // The tap opens a confirmation AlertDialog, and pressing its positive button sends the
        // cancellation. The wait ends when the reloaded screen hides the action button.
        activity.findViewById<View>(R.id.btnActionSubmitView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.btnActionSubmitView).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusBanner).visibility)
        // The stored purchase's status is read back from the server's db, which shows the request
        // reached the backend and not just the views.
        assertEquals("Canceled", backend.server.db.getAsJsonArray("purchases")[0].asJsonObject["status"].asString)
    }

    @Test
    fun discountedPriceStrikesTheOriginalAndTheBarFillsWithTheCreditsLeft() {
        // The purchase has an original price of 50 and a discount price of 40. The original price
        // should be visible and struck through, while the main price shows 40. With ten total
        // credits and period "Month", the recurring label is expected to read "10 classes/month".
        val activity = detail("""{"id":"c1","name":"Pack","originalPrice":"50","totalCredits":"10","usage":["1","2","3","4","5","6"],
            "details":{"price":"50","currency":"EUR","period":"Month"},"discount":{"currency":"EUR","price":"40"}}""")
        val original = activity.findViewById<TextView>(R.id.productOriginalPrice)
        assertEquals(View.VISIBLE, original.visibility)
        assertTrue(original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertTrue(original.text.contains("50") && activity.text(R.id.productPrice).contains("40"))
        assertEquals("10 classes/month", activity.text(R.id.productRecurring))
        // The bar's weightSum is the total credits (10), and the progress child's weight is the
        // credits left. Ten total minus six usage entries gives 4.
        assertEquals(10f, activity.findViewById<LinearLayout>(R.id.creditsBar).weightSum)
        assertEquals(4f, (activity.findViewById<View>(R.id.creditsProgress).layoutParams as LinearLayout.LayoutParams).weight)
        // This purchase has no status field, and the action button is expected not to be on
        // screen.
        assertFalse(activity.findViewById<View>(R.id.btnActionSubmitView).isShown)
    }

    @Test
    fun claimIsSentOnlyWithTextAndReachesTheServer() {
        // The backend holds only a profile. The facility id is set before launch because the sent
        // claim is expected to carry it.
        backend = ScreenBackend("""{"profile":{"id":"u1"}}""")
        AppPreferences.facilityId = "f1"
        val activity = Robolectric.buildActivity(ClaimsActivity::class.java).setup().get()
        val input = activity.findViewById<TextView>(R.id.feedbackInput)
        val send = activity.findViewById<View>(R.id.sendButton)
        // Text of spaces only must keep the send button disabled, while any real text enables it.
        input.text = "   "
        assertFalse(send.isEnabled)
        input.text = "Charged twice"
        assertTrue(send.isEnabled)
        send.performClick()
        // Sending is expected to finish the activity once the server has answered, so isFinishing
        // marks the end of the request.
        ScreenBackend.waitUntil { activity.isFinishing }
        val sent = backend.server.db.getAsJsonArray("feedback")[0].asJsonObject
        // The first stored feedback's facilityId, category and text are joined with spaces, so one
        // assertion checks all three fields.
        assertEquals("f1 Pagamenti Charged twice", listOf("facilityId", "category", "text").joinToString(" ") { sent[it].asString })
    }
}
