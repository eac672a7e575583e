package model

/** A coach of the user's club (the chat's coaches.Coach is this type too). */
data class Coach(val id: String = "", val name: String = "", val userId: String? = null, val pictureUrl: String? = null)
