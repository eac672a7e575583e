package com.solnotor.mywellness.v2.features.coach

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coachlist.CoachListItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.coach.chat.CoachChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ScreenBackend
import viewmodel.CoachViewModel

/**
 * Runs CoachesActivity against a backend with two coaches, one conversation k1 between u1 and
 * coach c1, three messages and two action plans. One controller is shared by each test and taken
 * down (pause, stop, destroy) before the backend stops. The tests check the unread counts and
 * their live update, search by name, opening a chat whether or not a conversation exists, opening
 * a short chat already read, and recovering from a failed load. Rows are read through the
 * FastItemAdapter and the RecyclerView's view holders.
 */
@RunWith(RobolectricTestRunner::class)
class CoachesActivityTest {
    /**
     * lastRead u1:1 leaves m2 and m3 from cu1 unread, so c1's row shows 2; c2 has no conversation.
     */
    private val backend = ScreenBackend(
        """{"profile":{"id":"u1"},
        "coaches":[{"id":"c1","name":"Anna Rossi","userId":"cu1"},{"id":"c2","name":"Marco Bianchi","userId":"cu2"}],
        "conversations":[{"id":"k1","members":[{"userId":"u1"},{"userId":"cu1","coachId":"c1"}],"lastRead":{"u1":1}}],
        "messages":[${message("m1", "u1", 1, 0)},${message("m2", "cu1", 2, 1)},${message("m3", "cu1", 3, 2)}],
        "actionPlans":[{"name":"Stretching","completedCount":0},{"name":"Run","completedCount":2}]}"""
    )
    private val controller = Robolectric.buildActivity(CoachesActivity::class.java)

    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
    }

    private fun list() = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
    @Suppress("UNCHECKED_CAST")
    private fun adapter() = list().adapter as FastItemAdapter<CoachListItem>
    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, which is why the tests
     * wait for childCount 2 before calling this.
     */
    private fun row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test fun listsCoachesWithUnreadCountsUpdatesThemLiveAndFiltersByName() {
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { adapter().adapterItemCount == 2 && list().childCount == 2 }
        assertEquals("text m3", text(row(0), R.id.coachLastMessage))
        assertEquals("2", text(row(0), R.id.coachUnread))
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.coachUnread).visibility)
        assertEquals("1", text(activity.window.decorView, R.id.textBubbleValue))

        val viewModel = ViewModelProvider(activity)[CoachViewModel::class.java]
        // Posting only after the connection reports true means the new message must arrive live,
        // which the unread count going from 2 to 3 checks.
        ScreenBackend.waitUntil { viewModel.connectionsStateChanges.value == true }
        backend.call("POST", "/coach/conversations/k1/messages", "cu1", """{"text":"Well done"}""")
        ScreenBackend.waitUntil { text(row(0), R.id.coachUnread) == "3" }
        assertEquals("Well done", text(row(0), R.id.coachLastMessage))

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (toolbar.menu.findItem(R.id.search).actionView as SearchView).setQuery("marco", false)
        ScreenBackend.waitUntil { adapter().adapterItemCount == 1 }
        assertEquals("Marco Bianchi", adapter().getAdapterItem(0).coach.name)
    }

    @Test fun tapOpensTheChatCreatingTheConversationWhenNoneExists() {
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { adapter().adapterItemCount == 2 && list().childCount == 2 }
        row(0).performClick()
        val existing = shadowOf(activity).nextStartedActivity
        assertEquals(CoachChatActivity::class.java.name, existing.component!!.className)
        assertEquals("k1", existing.getStringExtra("conversationId"))

        // c2 has no conversation, so the start is asynchronous and the test waits until an
        // activity has been started.
        row(1).performClick()
        ScreenBackend.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val created = shadowOf(activity).nextStartedActivity
        assertEquals("c2", created.getStringExtra("coachId"))
        val id = created.getStringExtra("conversationId")!!
        // The conversation id handed to the chat is read back as coach cu2 and must carry coachId
        // c2, proving the backend created it.
        assertTrue(backend.call("GET", "/coach/conversations/$id", "cu2").contains("\"coachId\":\"c2\""))
    }

    @Test fun aChatThatFitsTheScreenOpensAtItsBottomMarkedRead() {
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { adapter().adapterItemCount == 2 && list().childCount == 2 }
        row(0).performClick()
        // The chat is built from the intent the list started; its three messages fit the screen,
        // so the scroll button must end up hidden and the server's unread count must reach 0.
        val chat = Robolectric.buildActivity(CoachChatActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val button = chat.get().findViewById<View>(R.id.scrollToBottomButton)
        ScreenBackend.waitUntil {
            button.visibility == View.GONE && backend.call("GET", "/coach/conversations", "u1").contains("\"unreadCount\":0")
        }
        chat.pause().stop().destroy()
    }

    @Test fun aFailedLoadStopsTheSpinnerAndTheNextResumeLoadsAgain() {
        // Without the base URL property the first load fails, signalled by a toast, and the
        // spinner must stop with an empty list.
        System.clearProperty("mywellness.api.baseUrl")
        controller.setup()
        val refresh = controller.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        ScreenBackend.waitUntil { ShadowToast.getLatestToast() != null }
        assertFalse(refresh.isRefreshing)
        assertEquals(0, adapter().adapterItemCount)

        System.setProperty("mywellness.api.baseUrl", backend.server.baseUrl())
        // Pausing and resuming after restoring the URL must trigger a new load that fills both
        // rows.
        controller.pause().resume()
        ScreenBackend.waitUntil { adapter().adapterItemCount == 2 }
        assertFalse(refresh.isRefreshing)
    }
}
