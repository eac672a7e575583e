package repository

import com.solnotor.mywellness.v2.data.facility.local.FacilityStorage
import preferences.AppPreferences
import remote.FacilityRemoteSource

class FacilityRepository(private val remote: FacilityRemoteSource, private val storage: FacilityStorage) {

    /** The selected facility: the stored one, or (when [force] or none is stored) the server's, then stored. */
    fun getFacility(force: Boolean) = remote.executor.load {
        val id = AppPreferences.SELECTED_FACILITY_ID
        (if (force) null else storage.get(id)) ?: remote.getFacility(id).also(storage::save)
    }
}
