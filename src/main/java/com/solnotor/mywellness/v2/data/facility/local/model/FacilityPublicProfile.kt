package com.solnotor.mywellness.v2.data.facility.local.model

/** A facility as GET /facilities/{id} returns it. */
data class FacilityPublicProfile(val id: String? = null, val name: String? = null)
