/*
 * Plain JUnit tests of MessageProcessor built for user "me" with a 5-minute grouping window. One
 * test checks the item list groupByDate builds, and the other checks which message findUnread
 * picks for a given unread count.
 */
package processing

import chatitems.ConnectedDateItem
import chatitems.ConnectedMessageItem
import chatitems.DateItem
import chatitems.JoinLeaveItem
import chatitems.MessageItem
import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

class MessageProcessorTest {
    private val processor = MessageProcessor("me", 5)

    /**
     * Each message is sent the given number of minutes after the epoch, with type "Default" unless
     * stated.
     */
    private fun message(id: String, sender: String, minute: Int, type: String = "Default") =
        Message(id = id, sender = Message.Sender(sender), sentAt = Date(minute * 60_000L), type = type)

    /**
     * "a" and "b" from "me" are 4 minutes apart, so they are connected and share one date item
     * after "b". "c" and "d" are exactly 5 apart, so each stands alone with its own date item,
     * which makes the window strict. The join message becomes a JoinLeaveItem with no date item.
     */
    @Test fun groupsOneSendersMessagesLessThanFiveMinutesApartUnderOneDate() {
        val items = processor.groupByDate(
            listOf(
                message("a", "me", 0), message("b", "me", 4), message("c", "coach", 5),
                message("d", "coach", 10), message("e", "coach", 10, "JoinConversation"),
            )
        )
        assertEquals(
            listOf(
                ConnectedMessageItem::class to "a", ConnectedMessageItem::class to "b", ConnectedDateItem::class to "b",
                MessageItem::class to "c", DateItem::class to "c", MessageItem::class to "d", DateItem::class to "d",
                JoinLeaveItem::class to "e",
            ),
            items.map { it::class to it.message.id },
        )
    }

    /**
     * Only others' messages count, and "b" from "me" is skipped. A count of 2 takes the last two,
     * "c" and "d", and gives the older "c". A count of 9 exceeds the three available and gives
     * "a", while 0 gives null.
     */
    @Test fun theFirstUnreadIsTheOldestOfTheLastUnreadCountMessagesOthersSent() {
        val messages = listOf(message("a", "coach", 0), message("b", "me", 1), message("c", "coach", 2), message("d", "coach", 3))
        assertEquals("c", processor.findUnread(messages, 2)?.id)
        assertEquals("a", processor.findUnread(messages, 9)?.id)
        assertNull(processor.findUnread(messages, 0))
    }
}
