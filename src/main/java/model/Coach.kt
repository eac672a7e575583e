package model

/** A coach of the user's club (core.md §6: one type for model.Coach and coaches.Coach). */
data class Coach(val id: String = "", val name: String = "", val userId: String? = null, val pictureUrl: String? = null)
