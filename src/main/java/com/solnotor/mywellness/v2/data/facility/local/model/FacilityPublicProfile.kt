package com.solnotor.mywellness.v2.data.facility.local.model

/** A facility as members see it (GET /facilities/{id}): how many days of classes it shows back and ahead. */
data class FacilityPublicProfile(val id: String = "", val name: String? = null, val maxBeforeDays: Int = 0, val maxAfterDays: Int = 0)
