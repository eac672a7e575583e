package chatitems

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import utils.load
import java.text.DateFormat

/** A chat row for one message; two rows are equal when they are of one kind and show the same message. */
abstract class ChatItem(message: Message, val own: Boolean = false) : AbstractItem<ChatItem, ChatItem.Holder>() {
    private var current = message
    private var isNew = false
    val message: Message get() = current

    fun setMessage(message: Message) { current = message }

    /** A row just added fades in once. */
    fun setJustAdded(justAdded: Boolean) { isNew = justAdded }

    override fun getType() = javaClass.name.hashCode()
    override fun getLayoutRes() = R.layout.coach_chat_note
    override fun getViewHolder(v: View) = Holder(v)

    override fun bindView(holder: Holder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        bind(holder)
        if (isNew) {
            isNew = false
            holder.itemView.alpha = 0f
            holder.itemView.animate().alpha(1f)
        }
    }

    protected abstract fun bind(holder: Holder)

    protected fun Holder.note(text: String, gravity: Int = Gravity.CENTER) {
        note!!.text = text
        note.gravity = gravity
    }

    protected fun time() = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(message.sentAt)

    override fun equals(other: Any?) = other is ChatItem && other.javaClass == javaClass && other.message.id == message.id
    override fun hashCode() = message.id.hashCode()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val note: TextView? = view.findViewById(R.id.chatNote)
        val bubble: View? = view.findViewById(R.id.chatBubble)
        val image: ImageView? = view.findViewById(R.id.chatImage)
        val text: TextView? = view.findViewById(R.id.chatText)
    }
}

/** A coach's message (own = false) or the user's. */
open class MessageItem(message: Message, own: Boolean = false) : ChatItem(message, own) {
    override fun getLayoutRes() = R.layout.coach_chat_message

    override fun bind(holder: Holder) {
        val context = holder.itemView.context
        (holder.bubble!!.layoutParams as FrameLayout.LayoutParams).gravity = if (own) Gravity.END else Gravity.START
        holder.bubble.setBackgroundColor(ContextCompat.getColor(context, if (own) R.color.coach_bubble_own else R.color.coach_bubble_other))
        holder.text!!.text = message.text
        holder.text.visibility = if (message.text.isBlank()) View.GONE else View.VISIBLE
        val url = message.imageUrl
        holder.image!!.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
        if (!url.isNullOrBlank()) holder.image.load(url)
    }
}

class ConnectedMessageItem(message: Message) : MessageItem(message, true)

/** Closes a group of messages with the time of its last one. */
open class DateItem(message: Message, own: Boolean = false) : ChatItem(message, own) {
    override fun bind(holder: Holder) = holder.note(time(), if (own) Gravity.END else Gravity.START)
}

class ConnectedDateItem(message: Message) : DateItem(message, true)

class JoinLeaveItem(message: Message, private val joined: Boolean) : ChatItem(message) {
    override fun bind(holder: Holder) = holder.note(
        holder.itemView.context.getString(if (joined) R.string.coach_chat_joined else R.string.coach_chat_left, time())
    )
}

/** Marks where the unread messages start. */
class UnreadItem(message: Message, private var count: Int) : ChatItem(message) {
    fun setCount(count: Int) { this.count = count }

    /** Once they are read the count is 0 and the marker shows no number. */
    override fun bind(holder: Holder) = holder.note(
        if (count > 0) holder.itemView.context.getString(R.string.coach_chat_unread, count)
        else holder.itemView.context.getString(R.string.coach_chat_new)
    )
}

/** Shown above the messages while an older page loads. */
class ChatHeaderItem : ChatItem(Message(id = "loading")) {
    override fun bind(holder: Holder) = holder.note(holder.itemView.context.getString(R.string.coach_chat_loading))
}

/** Shown above the oldest message. */
class NoMoreMessagesItem : ChatItem(Message(id = "end")) {
    override fun bind(holder: Holder) = holder.note(holder.itemView.context.getString(R.string.coach_chat_no_more))
}

/** Hands the chat's adapter to the list and keeps it for the scroll helper. */
class ChatAdapterHelper {
    var adapter: FastAdapter<*>? = null
        private set

    fun wrap(adapter: FastAdapter<*>): RecyclerView.Adapter<*> = adapter.also { this.adapter = it }
}
