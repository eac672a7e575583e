package com.solnotor.mywellness.workout.activity.add

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import workout.activity.picker.PhysicalActivityCategoriesFragment
import workout.activity.picker.RecentPhysicalActivitiesFragment

/**
 * Adds an exercise: a tab of categories and a tab of recent activities with search. A query typed on the
 * categories tab moves to the recent tab, which runs it at once.
 */
class AddExerciseActivity : BaseActivity(), PhysicalActivityCategoriesFragment.Host {

    /** What the pickers pass along; the activity picked is set into it. */
    class AddExerciseRequest(var isScanDisabled: Boolean = false, var activityId: String? = null)

    private lateinit var request: AddExerciseRequest
    private lateinit var tabs: TabLayout
    private var initialQuery: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_exercise)
        setupToolbar(findViewById(R.id.toolbar), true)
        request = Gson().fromJson(intent.getStringExtra(ARGS_REQUEST), AddExerciseRequest::class.java) ?: AddExerciseRequest()
        tabs = findViewById(R.id.tabs)
        tabs.addTab(tabs.newTab().setText(R.string.addexe_tab_categories))
        tabs.addTab(tabs.newTab().setText(R.string.addexe_tab_recent))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (savedInstanceState == null) showTab(0)
    }

    private fun showTab(position: Int) {
        replaceFragment(
            if (position == 0) PhysicalActivityCategoriesFragment.newInstance(request)
            else RecentPhysicalActivitiesFragment.newInstance(request), R.id.container
        )
    }

    override fun getInitialQuery() = initialQuery

    override fun onSearchHandled() {
        initialQuery = null
    }

    override fun onQueryChanged(query: String) {
        initialQuery = query
        tabs.getTabAt(1)?.select()
    }

    companion object {
        /** Extra: the AddExerciseRequest as JSON (optional). */
        const val ARGS_REQUEST = "args_request"
    }
}
