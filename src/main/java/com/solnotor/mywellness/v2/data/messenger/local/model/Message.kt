package com.solnotor.mywellness.v2.data.messenger.local.model

import java.util.Date

/** A chat message; type is "Default", "JoinConversation" or "LeftConversation". */
data class Message(
    val id: String = "",
    val text: String = "",
    val type: String = "Default",
    val sender: Sender? = null,
    val sentAt: Date = Date(0),
    val sequence: Long = 0,
    val conversationId: String? = null,
    val imageUrl: String? = null,
) {
    data class Sender(val userId: String? = null)
}
