package com.solnotor.mywellness.v2.features.rating.model

import java.io.Serializable

/** What the rating sheet rates: the class [id] and [name], the event/day to rate, and who opened it. */
data class InfoBundle(
    val id: String,
    val name: String?,
    val action: ClassRatingActionInfo,
    val analyticsSource: String
) : Serializable

/** The class occurrence a rating is for: its calendar event on day [interDay] (yyyyMMdd). */
data class ClassRatingActionInfo(val calendarEventId: String, val interDay: Int) : Serializable
