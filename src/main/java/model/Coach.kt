package model

/** A coach of the user's club. */
data class Coach(val id: String = "", val name: String = "", val userId: String? = null, val pictureUrl: String? = null)
