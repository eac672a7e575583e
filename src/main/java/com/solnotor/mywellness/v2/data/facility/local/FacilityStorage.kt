/*
 * Caches facility profiles as Gson JSON in private SharedPreferences, keyed by facility id; get
 * returns null when nothing was saved for that id.
 */
package com.solnotor.mywellness.v2.data.facility.local

import android.content.Context
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile
import network.Json

/** Facility profiles kept in SharedPreferences, by facility id. */
class FacilityStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("facility_storage", Context.MODE_PRIVATE)

    fun get(id: String): FacilityPublicProfile? =
        prefs.getString(id, null)?.let { Json.gson.fromJson(it, FacilityPublicProfile::class.java) }

    /**
     * apply writes asynchronously; saving again for the same id overwrites the earlier profile.
     */
    fun save(profile: FacilityPublicProfile) = prefs.edit().putString(profile.id, Json.gson.toJson(profile)).apply()
}
