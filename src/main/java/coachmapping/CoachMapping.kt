package coachmapping

import conversations.ConversationMember
import model.Coach

/** The coach as a conversation member; the whole name goes in firstName. */
fun Coach.toMember() = ConversationMember(userId, id, name, null, pictureUrl)
