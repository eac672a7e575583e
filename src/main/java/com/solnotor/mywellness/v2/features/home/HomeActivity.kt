/*
 * Serves as a two-level menu. Started without the area extra, it shows one button per area. Each
 * button starts another HomeActivity with that area's key, and this level also loads the profile.
 * Started with a known key, it shows that area's screens as buttons, and each builds its intent
 * only when tapped.
 */
package com.solnotor.mywellness.v2.features.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import api.ApiResult
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.history.HistoryActivity
import com.solnotor.mywellness.sdk.android.challenges.model.RecordKind
import com.solnotor.mywellness.user.personalrecords.PersonalRecordsByKindActivity
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.features.coach.CoachesActivity
import com.solnotor.mywellness.v2.features.classes.timetable.CalendarEventsActivity
import com.solnotor.mywellness.v2.features.credit.UserCreditListActivity
import com.solnotor.mywellness.v2.features.payments.ClaimsActivity
import com.solnotor.mywellness.v2.features.payments.user.UserSubscriptionListActivity
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.workout.activity.add.AddExerciseActivity
import config.ApiConfig
import network.RequestExecutor
import preferences.AppPreferences

/** The launcher: lists the app's areas, and an area's screens when started with one. */
class HomeActivity : BaseActivity() {

    /**
     * The intent is built lazily from the context at tap time, rather than when the list is
     * created.
     */
    private class Entry(@StringRes val title: Int, val intent: (Context) -> Intent)

    /**
     * linkedMapOf keeps insertion order, so the area buttons appear facility first, then movement.
     */
    private val areas = linkedMapOf(
        AREA_FACILITY to (R.string.home_area_facility to listOf<Entry>(
            Entry(R.string.coaches_title) { CoachesActivity.createIntent(it) },
            Entry(R.string.class_calendar) { ctx -> CalendarEventsActivity.newIntent(ctx, ctx.getString(R.string.class_calendar)) },
            Entry(R.string.credit_list_title) { UserCreditListActivity.createIntent(it) },
            Entry(R.string.subscription_list_title) { UserSubscriptionListActivity.createIntent(it) },
            Entry(R.string.claims_title) { ClaimsActivity.createIntent(it) },
        )),
        AREA_MOVEMENT to (R.string.home_area_movement to listOf<Entry>(
            Entry(R.string.history_title) { HistoryActivity.createIntent(it) },
            Entry(R.string.home_personal_records) {
                // The record kind is passed as the string form of RecordKind.Distance under the
                // extra key that screen reads.
                Intent(it, PersonalRecordsByKindActivity::class.java).putExtra("args_personal_record_kind", RecordKind.Distance.toString())
            },
            Entry(R.string.addexe_title) { Intent(it, AddExerciseActivity::class.java) },
        ))
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val area = intent.getStringExtra(EXTRA_AREA)
        // The up arrow shows whenever an area extra is present, even one that matches no area.
        setupToolbar(findViewById(R.id.home_toolbar), area != null)
        val list = findViewById<LinearLayout>(R.id.home_entries)
        // A missing or unknown key gives null, so such a start falls back to the area list.
        val selected = areas[area]
        if (selected == null) {
            // Each area button opens a new HomeActivity on top of this one, rather than redrawing
            // this screen.
            areas.forEach { (key, value) -> addRow(list, value.first) { start(this, key) } }
            // The profile is only loaded on the top-level list, not on an area's screen.
            loadProfile()
        } else {
            title = getString(selected.first)
            selected.second.forEach { entry -> addRow(list, entry.title) { startActivity(entry.intent(this)) } }
        }
    }

    private fun addRow(list: LinearLayout, @StringRes title: Int, onClick: () -> Unit) {
        list.addView(Button(this).apply {
            setText(title)
            setOnClickListener { onClick() }
        })
    }

    /** The screens read the selected facility: it is the profile's own. */
    private fun loadProfile() {
        // Only a Success result is used; loading and failed results leave the saved facility as it
        // is.
        UserStorage(this).load(RequestExecutor(this, ApiConfig.DEFAULT), true).observe(this) { result ->
            if (result is ApiResult.Success) result.data.let {
                // Stores the profile's facility, chain id and chain flag, which later screens
                // read, such as the chain check in the class filter.
                AppPreferences.setSelectedFacility(this, it.facilityId, it.chainId, it.isChain)
            }
        }
    }

    companion object {
        const val EXTRA_AREA = "area"
        const val AREA_FACILITY = "FacilityArea"
        const val AREA_MOVEMENT = "MyMovement"

        @JvmStatic
        fun start(context: Context, area: String) =
            context.startActivity(Intent(context, HomeActivity::class.java).putExtra(EXTRA_AREA, area))
    }
}
