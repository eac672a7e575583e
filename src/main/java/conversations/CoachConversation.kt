package conversations

import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import model.Coach

/** A chat between the user and a coach, as the server shows it to the user. */
data class CoachConversation(
    val id: String = "",
    val members: List<ConversationMember> = emptyList(),
    var lastMessage: Message? = null,
    var unreadCount: Int = 0,
) {
    /** True when [userId] and [coach] are both members. */
    fun matches(coach: Coach, userId: String) =
        members.any { it.userId == userId } && members.any { it.coachId == coach.id }
}

data class ConversationMember(
    val userId: String? = null,
    val coachId: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val pictureUrl: String? = null,
)

/** One page of a conversation's messages, oldest first. */
data class MessagesPage(val messages: List<Message> = emptyList())
