package com.solnotor.mywellness.v2.features.coach.chat

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatitems.ChatHeaderItem
import chatitems.ConnectedMessageItem
import chatitems.DateItem
import chatitems.MessageItem
import chatitems.NoMoreMessagesItem
import chatitems.UnreadItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.coach.call
import com.solnotor.mywellness.v2.features.coach.message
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
import standin.ScreenBackend
import viewmodel.CoachViewModel

/**
 * Runs CoachChatActivity for conversation k1 against a backend holding 60 messages. The tests read
 * the chat's FastAdapter items by type: MessageItem texts, NoMoreMessagesItem or ChatHeaderItem at
 * the top, UnreadItem as the marker, DateItem rows, and ConnectedMessageItem for a sent message.
 * They cover the first page, paging back, sending and receiving live, typing, the unread marker
 * and its button, and a failed older page. They also check the attachment overlay, the offline
 * banner, and the input being disabled when the event server goes away. The coach's side is driven
 * through call as cu1.
 */
@RunWith(RobolectricTestRunner::class)
class CoachChatActivityTest {
    // 60 messages, coach and user taking turns, all read.
    private val backend = ScreenBackend(
        """{"profile":{"id":"u1"}, "coaches":[{"id":"c1","name":"Anna Rossi","userId":"cu1","user":{"firstName":"Anna"}}],
        "conversations":[{"id":"k1","members":[{"userId":"u1"},{"userId":"cu1","coachId":"c1"}],"lastRead":{"u1":60}}],
        "messages":[${(1..60).joinToString(",") { message("m$it", if (it % 2 == 0) "cu1" else "u1", it, it - 1) }}]}"""
    )
    private val controller = Robolectric.buildActivity(
        CoachChatActivity::class.java, CoachChatActivity.newIntent(RuntimeEnvironment.getApplication(), "k1", "c1")
    )

    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
    }

    private fun list() = controller.get().findViewById<RecyclerView>(R.id.chatRecyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun items() = (list().adapter as FastAdapter<IItem<*, *>>).let { a -> (0 until a.itemCount).map { a.getItem(it) } }
    private fun texts() = items().filterIsInstance<MessageItem>().map { it.message.text }

    private fun connected() = ViewModelProvider(controller.get())[CoachViewModel::class.java].connectionsStateChanges.value

    @Test fun showsHistoryPagesOlderMessagesSendsAndReceivesLive() {
        val activity = controller.setup().get()
        // The first page holds 49 messages, the newest ones, so it starts at m12 (60 - 49 + 1).
        ScreenBackend.waitUntil { texts().size == 49 }
        assertEquals("text m12", texts().first())
        ScreenBackend.waitUntil { activity.findViewById<TextView>(R.id.textName).text.toString() == "Anna" }

        // One large upward scroll keeps loading older pages until NoMoreMessagesItem leads the
        // list, and then all 60 texts must be in order.
        list().scrollBy(0, -100_000)
        ScreenBackend.waitUntil { items().first() is NoMoreMessagesItem }
        assertEquals((1..60).map { "text m$it" }, texts())

        ScreenBackend.waitUntil { connected() == true }
        activity.findViewById<EditText>(R.id.chatInput).setText("Thanks coach")
        activity.findViewById<View>(R.id.chatButtonSend).performClick()
        ScreenBackend.waitUntil { items().any { it is ConnectedMessageItem && it.message.text == "Thanks coach" } }
        // Fetching one message from the coach's side returns the newest, which proves the sent
        // text reached the server.
        assertTrue(backend.call("GET", "/coach/conversations/k1/messages?size=1", "cu1").contains("Thanks coach"))
        // The same text again is a new message and shows too.
        activity.findViewById<EditText>(R.id.chatInput).setText("Thanks coach")
        activity.findViewById<View>(R.id.chatButtonSend).performClick()
        // Two identical texts must both be listed, so sent messages are not merged by text.
        ScreenBackend.waitUntil { texts().count { it == "Thanks coach" } == 2 }

        // The typing event from cu1 must show the textState view.
        backend.call("POST", "/coach/conversations/k1/typing", "cu1", """{"typing":true}""")
        ScreenBackend.waitUntil { activity.findViewById<View>(R.id.textState).isShown }
        backend.call("POST", "/coach/conversations/k1/messages", "cu1", """{"text":"Well done"}""")
        ScreenBackend.waitUntil { texts().last() == "Well done" }
        // Joins the coach's group: inserted before its date row, which now shows the new message.
        backend.call("POST", "/coach/conversations/k1/messages", "cu1", """{"text":"Keep going"}""")
        ScreenBackend.waitUntil { texts().last() == "Keep going" }
        assertEquals("Keep going", (items().last() as DateItem).message.text)
    }

    @Test fun opensAtTheUnreadMarkerAndItsButtonScrollsDownAndMarksRead() {
        // Thirty coach messages posted before opening become sequences 61 to 90, all past lastRead
        // 60, so the badge must read 30.
        repeat(30) { backend.call("POST", "/coach/conversations/k1/messages", "cu1", """{"text":"New $it"}""") }
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { list().childCount > 0 && items().any { it is UnreadItem } }
        ScreenBackend.settle()
        val layout = list().layoutManager as LinearLayoutManager
        // After settling, the UnreadItem's index must lie between the first and last visible
        // positions.
        assertTrue(items().indexOfFirst { it is UnreadItem } in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
        assertEquals("30", activity.findViewById<TextView>(R.id.unreadBadge).text.toString())
        val button = activity.findViewById<View>(R.id.scrollToBottomButton).apply { performClick() }
        ScreenBackend.waitUntil { button.visibility == View.GONE }
        // After the button scrolls down, the server must report unreadCount 0 for u1.
        ScreenBackend.waitUntil { backend.call("GET", "/coach/conversations", "u1").contains("\"unreadCount\":0") }
    }

    @Test fun aFailedOlderPageLoadsOnTheNextScroll() {
        controller.setup()
        ScreenBackend.waitUntil { texts().size == 49 }
        ScreenBackend.settle()
        // With the base URL cleared the older-page request fails; the wait ends once the top item
        // is no longer a ChatHeaderItem.
        System.clearProperty("mywellness.api.baseUrl")
        list().scrollBy(0, -100_000)
        ScreenBackend.waitUntil { items().first() !is ChatHeaderItem }
        System.setProperty("mywellness.api.baseUrl", backend.server.baseUrl())
        // Scrolling down and back up after restoring the URL must retry the failed page until
        // NoMoreMessagesItem appears.
        list().scrollBy(0, 1_000)
        list().scrollBy(0, -100_000)
        ScreenBackend.waitUntil { items().first() is NoMoreMessagesItem }
    }

    @Test fun theAttachmentMenuClosesOnCancelAndAfterAPick() {
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { texts().isNotEmpty() }
        val add = activity.findViewById<View>(R.id.chatButtonAdd)
        val overlay = activity.findViewById<View>(R.id.chatLayoutBottomOverlay)
        add.performClick()
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.performClick()
        assertEquals(View.GONE, overlay.visibility)
        add.performClick()
        // A picked content URI delivered as an activity result must also leave the overlay gone.
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/1")))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test fun theConnectionBannerShowsOnlyWhileOffline() {
        val activity = controller.setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Online, the content view has one child; once the network is gone the broadcast must add
        // a second one, the banner.
        assertEquals(1, content.childCount)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ScreenBackend.waitUntil { content.childCount == 2 }
    }

    @Test fun losingTheEventServerDisablesTheInput() {
        val activity = controller.setup().get()
        ScreenBackend.waitUntil { connected() == true && texts().isNotEmpty() }
        assertTrue(activity.findViewById<View>(R.id.chatInput).isEnabled)
        // Stopping the backend drops the event connection; once connected reads false, both the
        // input and the send button must be disabled.
        backend.stop()
        ScreenBackend.waitUntil { connected() == false }
        assertFalse(activity.findViewById<View>(R.id.chatInput).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.chatButtonSend).isEnabled)
    }
}
