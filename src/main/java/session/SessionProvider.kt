/*
 * Supplies the handler for facility text items. On a background thread it fetches the selected
 * facility as a generic map, takes the entry named by the key and opens it with a localized title
 * on the UI thread. Every call returns the same object.
 */
package session

import android.app.Activity
import com.solnotor.mywellness.facility.FacilityPrivacyPolicyActivity
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.home.other.data.OtherInterface
import config.ApiConfig
import loading.AppExecutors
import network.RequestExecutor
import preferences.AppPreferences

object SessionProvider {
    @JvmStatic fun getOtherInterface(activity: Activity): OtherInterface = FacilityTexts
}

/** Opens the selected facility's text named by the key (its sales conditions or cancellation policy). */
private object FacilityTexts : OtherInterface {
    override fun onOtherItemClicked(activity: Activity, key: String) = AppExecutors.background().execute {
        // A failed request becomes null, and the page then opens with empty content.
        val facility = runCatching {
            RequestExecutor(activity, ApiConfig.DEFAULT).get<Map<String, Any?>>("/facilities/${AppPreferences.facilityId}")
        }.getOrNull()
        // Any key other than salesConditions gets the cancellation policy title.
        val title = activity.getString(if (key == "salesConditions") R.string.payments_sales_conditions else R.string.payments_cancellation_policy)
        val content = facility?.get(key)?.toString().orEmpty()
        activity.runOnUiThread { activity.startActivity(FacilityPrivacyPolicyActivity.createIntentWithTitle(activity, content, title)) }
    }
}
