/*
 * Fetches one facility's public profile, putting the id into the path as given.
 */
package remote

import android.content.Context
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile
import config.ApiConfig
import network.RequestExecutor

class FacilityRemoteSource(context: Context, config: ApiConfig) {
    /**
     * Public so FacilityRepository can run its loads on this executor.
     */
    val executor = RequestExecutor(context, config)

    fun getFacility(id: String): FacilityPublicProfile = executor.get("/facilities/$id")
}
