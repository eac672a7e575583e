/*
 * Keeps the selected facility id, its chain id and a chain flag both in fields and in
 * SharedPreferences. init copies the stored values into the fields, so reads made before it see
 * the empty defaults. setSelectedFacility updates the fields at once and persists them with apply,
 * which writes in the background. The getters and isChain read only the fields.
 */
package preferences

import android.content.Context
import com.solnotor.mywellness.v2.features.home.HomeActivity

/** The selected facility, kept in SharedPreferences "app_preferences"; [init] reads it at app start. */
object AppPreferences {
    private const val NAME = "app_preferences"

    @JvmField var facilityId = ""
    @JvmField var chainId = ""
    @JvmField var chain = false

    val SELECTED_FACILITY_ID: String get() = facilityId
    val SELECTED_FACILITY_CHAIN_ID: String get() = chainId

    @JvmStatic fun isChain() = chain

    @JvmStatic fun init(context: Context) {
        val prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        facilityId = prefs.getString("facilityId", "")!!
        chainId = prefs.getString("chainId", "")!!
        chain = prefs.getBoolean("isChain", false)
    }

    @JvmStatic fun setSelectedFacility(context: Context, id: String?, chainId: String?, isChain: Boolean) {
        // Null ids become empty strings, the same value init falls back to when nothing is stored.
        facilityId = id.orEmpty()
        this.chainId = chainId.orEmpty()
        chain = isChain
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("facilityId", facilityId)
            .putString("chainId", this.chainId).putBoolean("isChain", chain).apply()
    }

    /** Opens the home screen on the area [key]. */
    @JvmStatic fun openFeature(context: Context, key: String) = HomeActivity.start(context, key)
}
