package com.solnotor.mywellness.v2.data.user.local.model

/** A facility in a list (the user's, GET /user/facilities, or a chain's, GET /facilities?chainId=). */
data class FacilityItem(val id: String = "", val name: String? = null, val chainId: String? = null)
