package processing

import chatitems.ChatItem
import chatitems.ConnectedDateItem
import chatitems.ConnectedMessageItem
import chatitems.DateItem
import chatitems.JoinLeaveItem
import chatitems.MessageItem
import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import java.util.Calendar
import kotlin.math.abs

/**
 * Groups chat messages for [userId]'s screen: messages of one sender on one day less than [groupMinutes]
 * apart share one date item, which closes the group and shows its last message's time.
 */
class MessageProcessor(private val userId: String, private val groupMinutes: Int) {

    /** True when [message] continues the group that ends [items]. */
    fun canAppendTo(items: List<ChatItem>, message: Message): Boolean {
        val last = (items.lastOrNull() as? DateItem)?.message ?: return false
        return message.type == "Default" && last.sender?.userId == message.sender?.userId &&
            day(last) == day(message) && abs(message.sentAt.time - last.sentAt.time) < groupMinutes * 60_000L
    }

    /** The items for [messages] (oldest first): each group's messages, then its date item. */
    fun groupByDate(messages: List<Message>): List<ChatItem> {
        val items = ArrayList<ChatItem>()
        for (message in messages) when (message.type) {
            "Default" -> {
                val own = message.sender?.userId == userId
                val item = if (own) ConnectedMessageItem(message) else MessageItem(message)
                if (canAppendTo(items, message)) {
                    items.add(items.lastIndex, item)
                    items.last().setMessage(message)
                } else {
                    items.add(item)
                    items.add(if (own) ConnectedDateItem(message) else DateItem(message))
                }
            }
            "JoinConversation", "LeftConversation" -> items.add(JoinLeaveItem(message, message.type == "JoinConversation"))
        }
        return items
    }

    /** The first of the last [unreadCount] messages others sent, or null when nothing is unread. */
    fun findUnread(messages: List<Message>, unreadCount: Int): Message? =
        if (unreadCount <= 0) null else messages.filter { it.sender?.userId != userId }.takeLast(unreadCount).firstOrNull()

    private fun day(message: Message) = Calendar.getInstance().run {
        time = message.sentAt
        get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)
    }
}
