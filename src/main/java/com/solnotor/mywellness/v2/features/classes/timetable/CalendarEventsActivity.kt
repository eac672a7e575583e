/*
 * Shows a facility's class timetable as a swipeable pager with one tab and one
 * CalendarEventsFragment per CalendarDay. Loading runs as a chain: onCreate requests the facility
 * profile, its success sets the day window and calls loadFilter, and the filter's success calls
 * loadEvents, which stores the days and builds the pager in setupDays. The fields filter, days and
 * selectedTab are shared by these steps. The filter dialog's callback rebuilds the pager, title
 * and badge from them. Activity and permission results are forwarded to the fragments the pager
 * adapter currently holds.
 */
package com.solnotor.mywellness.v2.features.classes.timetable

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import calendar.CalendarDay
import callback.LoadCallback
import com.google.android.material.tabs.TabLayout
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.mywellness.v2.data.user.local.model.FacilityItem
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.v2.features.shared.widget.BadgeIcon
import com.solnotor.mywellness.v2.features.shared.widget.DayView
import databinding.CalendarEventsBinding
import mapper.FacilityMapper
import preferences.AppPreferences
import theme.ThemeResolver
import formatters.DateFormatter as DateFormatUtils
import extensions.dimenPx as dimenPixels
import extensions.hide
import utils.isOnline
import extensions.show
import viewmodel.CalendarEventViewModel
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the filter dialog's listener, so onFilterApplied is where a new filter enters the
 * screen.
 */
class CalendarEventsActivity : BaseActivity(), CalendarEventFilterDialog.Listener {

    private lateinit var binding: CalendarEventsBinding
    private val viewModel by lazy { ViewModelProvider(this).get(CalendarEventViewModel::class.java) }

    private var screenTitle: String? = null
    /**
     * Null until loadFilter succeeds; while null the badge stays hidden, the plain title is used
     * and pages get an empty search query.
     */
    private var filter: CalendarEventFilter? = null

    /**
     * Remembers the tab whose DayView is highlighted so the highlight can be cleared when another
     * tab is picked; setupDays resets it for each new adapter.
     */
    private var selectedTab: TabLayout.Tab? = null
    private var filterMenuItem: MenuItem? = null
    private var days: List<CalendarDay> = ArrayList()
    /**
     * The values 3 and 7 are only initial values; a successful profile load overwrites both before
     * any events are requested.
     */
    private var beforeDays = 3
    private var afterDays = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CalendarEventsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true)

        // A missing or empty title extra falls back to the generic calendar string; the result is
        // kept so updateTitle can restore it when the filter is not active.
        screenTitle = intent.getStringExtra(ARGS_TITLE).takeUnless { it.isNullOrEmpty() } ?: getString(R.string.class_calendar)
        supportActionBar?.run {
            title = screenTitle
        }

        if (intent.getBooleanExtra(ARGS_FROM_QUICK_ACTION, false)) {
            Analytics.tracker().logEvent("quickAction", mapOf("name" to 1))
        }
        binding.tabs.setBackgroundColor(appColors().backgroundColor())
        // Tabs are created from the pager adapter's pages, so the day views can only be attached
        // in setupDays after an adapter is assigned.
        binding.tabs.setupWithViewPager(binding.viewPager)
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs without a custom view are ignored, so the highlight and date label only
                // change once setupDays has attached DayViews.
                if (tab.customView != null) {
                    selectedTab?.customView.run { (this as? DayView)?.setDaySelected(false) }
                    updateSelectedDay(tab)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        viewModel.loadFacilityProfile(this)
            .observe(this, object : LoadCallback<FacilityPublicProfile> {
                override fun onLoading() {
                    binding.content.hide()
                    binding.loadingView.show()
                }

                override fun onError(data: FacilityPublicProfile?, message: String) {
                    showError()
                }

                override fun onSuccess(data: FacilityPublicProfile) {
                    // Non-positive limits fall back to defaults; for example, a profile with
                    // maxBeforeDays 0 and maxAfterDays 30 gives a window of 7 days before and 30
                    // after.
                    beforeDays = if (data.maxBeforeDays > 0) data.maxBeforeDays else 7
                    afterDays = if (data.maxAfterDays > 0) data.maxAfterDays else 14

                    loadFilter()
                }
            })

        loadFacilities()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_calendar_events, menu)

        // The item is kept for later badge updates; the badge is also refreshed here because the
        // filter may already have loaded before the menu was created.
        filterMenuItem = menu.findItem(R.id.action_classes_filter_count)
        updateFilterBadge()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        R.id.action_classes_filter -> {
            Analytics.tracker().logEvent("classMyFilters")
            val tag = CalendarEventFilterDialog::class.java.name
            // The dialog is pre-filled with the current filter's query, or an empty string when no
            // filter has loaded yet.
            CalendarEventFilterDialog.newInstance(filter?.searchQuery() ?: "").show(supportFragmentManager, tag)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On an OK result for either request code, every fragment the adapter still holds reloads
        // its events.
        if (requestCode == CalendarEventsFragment.REQUEST_RATING
            || requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                val adapter = binding.viewPager.adapter
                if (adapter is DayPagerAdapter) {
                    adapter.fragments?.forEach { key, value ->
                        value.refresh()
                    }
                }
            }
        }
    }

    /**
     * Each live page fragment gets the permission result, because the request may have come from
     * any of them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val adapter = binding.viewPager.adapter
        if (adapter is DayPagerAdapter) {
            adapter.fragments?.forEach { key, value ->
                value.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }


    /**
     * The filter is stamped with the current time before it is handed to the view model. The pager
     * is then rebuilt from the already loaded days so every page uses the new filter.
     */
    override fun onFilterApplied(filter: CalendarEventFilter) {
        this.filter = filter?.apply {
            setDate(Calendar.getInstance().time)
        }
        viewModel.applyFilter(this, this.filter!!)
        setupDays()
        updateTitle()
        updateFilterBadge()
    }

    /**
     * With no arguments, events are requested for the single selected facility over the window
     * from the profile.
     */
    private fun loadEvents(vararg facilityIds: String = arrayOf(AppPreferences.SELECTED_FACILITY_ID)) {
        viewModel.loadEvents(this, facilityIds, beforeDays, afterDays)
            .observe(this, object: LoadCallback<List<CalendarDay>> {
                override fun onLoading() {
                    binding.content.hide()
                    binding.loadingView.show()
                }

                override fun onError(data: List<CalendarDay>?, message: String) {
                    showError()
                }

                override fun onSuccess(data: List<CalendarDay>) {
                    // Days are stored before setupDays, which reads them from the field.
                    days = data

                    binding.loadingView.hide()
                    binding.content.show()

                    setupDays()
                }
            })
    }

    private fun loadFilter() {
        viewModel.loadFilter(this, AppPreferences.SELECTED_FACILITY_ID, getString(R.string.class_filter_my_club))
            .observe(this, object : LoadCallback<CalendarEventFilter> {
                override fun onLoading() {
                    binding.content.hide()
                    binding.loadingView.show()
                }

                // The filter must be set before loadEvents, because the adapter built after events
                // arrive copies this field.
                override fun onSuccess(data: CalendarEventFilter) {
                    filter = data
                    updateTitle()
                    updateFilterBadge()
                    loadEvents()
                }
            })

    }

    private fun updateTitle() {
        // An active filter replaces the toolbar title with its display name; otherwise the title
        // from onCreate is shown.
        if (filter?.isActive() == true) {
            supportActionBar?.title = filter?.displayName() ?: ""
        } else {
            supportActionBar?.title = screenTitle
        }
    }

    private fun updateSelectedDay(tab: TabLayout.Tab?) {
        selectedTab = tab
        (tab?.customView as? DayView)?.run {
            setDaySelected(true)
            val date = day.date
            val formattedDate = DateFormatUtils.format(date, "EEEE, dd MMMM")
            // Capitalises only the first letter and lowercases the rest; for example, "MONDAY, 05
            // MARCH" becomes "Monday, 05 march".
            val dateLabel = formattedDate.substring(0, 1).uppercase(Locale.getDefault()) +
                formattedDate.substring(1).lowercase(Locale.getDefault())
            binding.dateTitle.text = dateLabel
        }
    }

    private fun setupDays() {
        // A fresh adapter is built on every call, so pages are recreated with the current days,
        // filter and facility.
        val adapter = DayPagerAdapter(supportFragmentManager)
        adapter.facilityId = AppPreferences.SELECTED_FACILITY_ID
        adapter.days = days
        adapter.filter = filter
        binding.viewPager.adapter = adapter

        selectedTab = null
        for ((i, day) in days.withIndex()) {
            val dayView = DayView(this).apply {
                setColors(appColors().calendarColors())
                this.day = day
            }
            binding.tabs.getTabAt(i)?.customView = dayView
            // Only the tab for today is selected. If today is not among the days, no tab is
            // highlighted and the date label is left unchanged.
            if (DateUtils.isToday(day.date.time)) {
                // At index 0 the pager is already on that page, so setCurrentItem triggers no tab
                // selection and the day must be selected by hand. For other indexes the selection
                // listener handles it.
                if (i == 0) {
                    updateSelectedDay(binding.tabs.getTabAt(i))
                }
                binding.viewPager.setCurrentItem(i, true)
            }
        }
    }

    private fun updateFilterBadge() {
        filterMenuItem?.run {
            val currentFilter = filter
            // Number of active filter criteria shown as a badge on the menu item
            val count = if (currentFilter != null && currentFilter.isActive()) {
                currentFilter.categories().size +
                    currentFilter.trainers().size +
                    currentFilter.levels().size +
                    currentFilter.places().size +
                    (if (currentFilter.virtualType() == CalendarEventFilter.VirtualType.All) 0 else 1) +
                    (if (AppPreferences.isChain()) currentFilter.facilities().size else 0)
            } else 0
            // A count of zero hides the whole menu item instead of showing an empty badge.
            if (count > 0) {
                actionView = ImageView(this@CalendarEventsActivity).apply {
                    val padding = dimenPixels(R.dimen.element_spacing_4dp)
                    setPadding(padding, padding, padding, padding)
                    // The minimum size of 100 is in pixels, since these setters take pixel values.
                    minimumHeight = 100
                    minimumWidth = 100
                    setImageDrawable(BadgeIcon.builder()
                        .shape()
                        .cornerRadius(12)
                        .width(24)
                        .color(ThemeResolver.resolve(this@CalendarEventsActivity))
                        .stroke()
                        .height(24)
                        .build()
                        .text(count.toString(), ContextCompat.getColor(context, R.color.tg_theme_button_background_color)))
                }
                isVisible = true
            } else {
                isVisible = false
            }
        }
    }

    private fun loadFacilities() {
        // When online, the facility list is loaded and passed to the view model after mapping.
        // When offline, chain accounts load the chain's facilities instead; that result isn't used
        // here.
        if (isOnline(this)) {
            viewModel.loadFacilities(this).observe(this, object : LoadCallback<List<FacilityItem>> {
                override fun onSuccess(data: List<FacilityItem>) {
                    viewModel.setFacilities(this@CalendarEventsActivity, data.map { FacilityMapper.map(it) })
                }
            })
        } else if (AppPreferences.isChain()) {
            viewModel.loadChainFacilities(this, AppPreferences.SELECTED_FACILITY_CHAIN_ID)
                .observe(this) { }
        }
    }

    /**
     * Only the visible page's fragment is resumed; neighbouring pages stay created but not
     * resumed.
     */
    private class DayPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var filter: CalendarEventFilter? = null
        var days: List<CalendarDay> = arrayListOf()
        var facilityId: String = ""
        /**
         * Maps page position to fragment. Entries are added in getItem and removed in destroyItem,
         * so it only holds fragments the pager still has.
         */
        val fragments = SparseArray<CalendarEventsFragment>()

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments.remove(position)
        }

        override fun getCount(): Int = days.size

        /**
         * Returning POSITION_NONE treats every page as changed whenever the data set changes, so
         * pages are rebuilt rather than reused.
         */
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        /**
         * Each page is built from the facility id, the filter's query (empty if none) and that
         * day's date.
         */
        override fun getItem(position: Int): CalendarEventsFragment = CalendarEventsFragment.newInstance(
            facilityId, filter?.searchQuery() ?: "", days[position].date
        ).also { fragments.put(position, it) }

    }

    companion object {
        private const val ARGS_FROM_QUICK_ACTION = "args_from_quick_action"
        private const val ARGS_TITLE = "title"

        /**
         * The quick-action extra isn't set here, so intents built by this method never trigger the
         * quick-action analytics event.
         */
        fun newIntent(context: Context, title: String): Intent {
            return Intent(context, CalendarEventsActivity::class.java)
                .putExtra(ARGS_TITLE, title)
        }
    }
}
