package com.solnotor.mywellness.v2.data.calendar.local.model

import android.net.Uri
import java.util.Date

/**
 * The member's class filter for a facility (kept on the device): a class is listed when it meets every
 * criterion set. [searchQuery] is its query form (the one GET /calendar/events takes), [fromQuery] reads it back.
 */
class CalendarEventFilter(
    private val name: String? = null,
    private val categories: List<String> = emptyList(),
    private val trainers: List<String> = emptyList(),
    private val levels: List<String> = emptyList(),
    private val places: List<String> = emptyList(),
    private val facilities: List<String> = emptyList(),
    private val virtualType: VirtualType = VirtualType.All,
    private var date: Date? = null
) {
    enum class VirtualType { All, Virtual, InClub }

    /** A facility the filter offers (a chain's member facilities). */
    data class Facility(val id: String, val name: String)

    fun displayName() = name
    fun categories() = categories
    fun trainers() = trainers
    fun levels() = levels
    fun places() = places
    fun facilities() = facilities
    fun virtualType() = virtualType

    /** When the filter was applied. */
    fun setDate(date: Date) { this.date = date }

    fun isActive() = listOf(categories, trainers, levels, places, facilities).any { it.isNotEmpty() } ||
        virtualType != VirtualType.All

    fun searchQuery(): String = Uri.Builder().apply {
        name?.let { appendQueryParameter("name", it) }
        mapOf("categories" to categories, "trainers" to trainers, "levels" to levels, "places" to places,
            "facilities" to facilities).forEach { (key, values) ->
            if (values.isNotEmpty()) appendQueryParameter(key, values.joinToString(","))
        }
        if (virtualType != VirtualType.All) appendQueryParameter("virtualType", virtualType.name)
    }.build().encodedQuery.orEmpty()

    companion object {
        @JvmStatic fun fromQuery(query: String): CalendarEventFilter {
            val uri = Uri.parse("?$query")
            fun list(key: String) = uri.getQueryParameter(key)?.split(",").orEmpty()
            return CalendarEventFilter(
                uri.getQueryParameter("name"), list("categories"), list("trainers"), list("levels"), list("places"),
                list("facilities"), uri.getQueryParameter("virtualType")?.let(VirtualType::valueOf) ?: VirtualType.All
            )
        }
    }
}
