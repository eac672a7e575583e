/*
 * Turns coaches into list rows. createItems pairs every coach with the first conversation that
 * matches it for the user. bindView fills the Holder's four views with the name, a preview of the
 * last message, the unread badge and the profile picture. The Holder looks its views up once per
 * inflated layout, so bindView only sets values.
 */
package coachlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.solnotor.mywellness.myflex.R
import conversations.CoachConversation
import model.Coach
import utils.ImageLoader

/** A coach with its conversation's last message and unread count. */
class CoachListItem(val coach: Coach, val conversation: CoachConversation?) :
    AbstractItem<CoachListItem, CoachListItem.Holder>() {

    /**
     * The view id of the name field serves as this item's view type, so all rows of this class
     * share one type.
     */
    override fun getType() = R.id.coachName
    override fun getLayoutRes() = R.layout.coach_list_item
    override fun getViewHolder(v: View) = Holder(v)

    override fun bindView(holder: Holder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val last = conversation?.lastMessage
        val unread = conversation?.unreadCount ?: 0
        holder.name.text = coach.name
        // No conversation or no last message gives an empty preview. Blank text with an image URL
        // shows the photo label. Otherwise the text is shown as it is.
        holder.lastMessage.text = when {
            last == null -> ""
            last.text.isBlank() && !last.imageUrl.isNullOrBlank() -> holder.itemView.context.getString(R.string.coach_photo)
            else -> last.text
        }
        holder.unread.text = unread.toString()
        // A count of zero or less hides the badge, though its text is still set.
        holder.unread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        ImageLoader.loadProfileImage(holder.picture, coach.pictureUrl, R.drawable.user_1)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.coachPicture)
        val name: TextView = view.findViewById(R.id.coachName)
        val lastMessage: TextView = view.findViewById(R.id.coachLastMessage)
        val unread: TextView = view.findViewById(R.id.coachUnread)
    }

    /**
     * Coaches with no matching conversation get null. When several conversations match, only the
     * first is used. The items keep the order of the coaches.
     */
    companion object {
        /** One item a coach, with the conversation [userId] has with that coach, if any. */
        fun createItems(coaches: List<Coach>, conversations: List<CoachConversation>, userId: String) =
            coaches.map { coach -> CoachListItem(coach, conversations.firstOrNull { it.matches(coach, userId) }) }
    }
}
