/*
 * Base for result detail screens. onCreate decodes the logbook item from its Gson extra, inflates
 * the shared layout, takes the toolbar title from the subclass and shows loading, then loads the
 * user profile. initLoaders is called after the load whether it succeeds or fails. Subclasses can
 * then read userProfile, which is the loaded profile or, on error, a default UserProfile.
 * Subclasses add summary rows with addSummaryItem and end the loading state with hideProgress.
 */
package com.solnotor.mywellness.user.youractivity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import callback.LoadCallback
import com.google.gson.Gson
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import config.ApiConfig
import databinding.ActivityResultsDetailBinding
import logbook.LogbookItem
import network.RequestExecutor

/**
 * A result detail screen for the logbook item in extra "args_logbook_item" (Gson JSON). Loads the user's
 * profile, then lets the subclass start its loaders; "schedule next", "show more" and share call the
 * subclass's template methods.
 */
abstract class BaseResultsActivity : BaseActivity() {
    protected lateinit var binding: ActivityResultsDetailBinding
    /**
     * lateinit: only readable after onCreate has parsed the extra.
     */
    lateinit var logbookItem: LogbookItem
    var userProfile = UserProfile()

    abstract fun getTitleText(): String
    abstract fun initLoaders()
    abstract fun loadFacilityAndSchedule()
    abstract fun openWorkoutDetails()
    abstract fun getShareUrl(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsed before the title is set, since getTitleText may read the item.
        logbookItem = Gson().fromJson(intent.getStringExtra("args_logbook_item"), LogbookItem::class.java)
        binding = ActivityResultsDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true)
        supportActionBar?.title = getTitleText()
        binding.setLoading(true)
        binding.scheduleNext.setOnClickListener { loadFacilityAndSchedule() }
        binding.showMore.setOnClickListener { openWorkoutDetails() }
        // false: a stored profile is used when there is one, and the server is asked only when
        // none is stored.
        UserStorage(this).load(RequestExecutor(this, ApiConfig.DEFAULT), false)
            .observe(this, object : LoadCallback<UserProfile> {
                override fun onSuccess(data: UserProfile) {
                    userProfile = data
                    initLoaders()
                }

                override fun onError(data: UserProfile?, message: String) {
                    showError(message)
                    // Loaders still start after an error, working with the default profile.
                    initLoaders()
                }
            })
    }

    fun hideProgress() = binding.setLoading(false)

    /** Adds a "label   value unit" row at [index] of the summary. */
    fun addSummaryItem(index: Int, label: String?, unit: String?, value: String) {
        val row = layoutInflater.inflate(R.layout.results_summary_item, binding.summaryContainer, false)
        row.findViewById<TextView>(R.id.summary_label).text = label
        // listOfNotNull drops a null unit, so value "30" shows "30" with a null unit and "30 min"
        // with unit "min".
        row.findViewById<TextView>(R.id.summary_value).text = listOfNotNull(value, unit).joinToString(" ")
        // minOf clamps the index to the current child count, so an index past the end appends,
        // e.g. index 5 with 2 rows adds the row as the third child.
        binding.summaryContainer.addView(row, minOf(index, binding.summaryContainer.childCount))
    }

    /** Without a loaded result to share, shares its public link. */
    fun onShareUnavailable() = startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareUrl()),
            getString(R.string.workout_share_unavailable)
        )
    )
}
