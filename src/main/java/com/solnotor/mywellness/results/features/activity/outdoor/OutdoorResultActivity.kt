/*
 * Shows one recorded outdoor activity: its title, date, property rows, a chart picker and its
 * route drawn on a map. Loading is chained. The user profile comes first so its measurement system
 * can format the properties, then the activity itself, and only after that its locations and
 * heart-rate samples. The loaded result is kept in activityData, which sharing, deleting and chart
 * switching all read, so they do nothing or show an error until it arrives. Every lifecycle
 * callback is also passed on to the map view so it follows the activity's state.
 */
package com.solnotor.mywellness.results.features.activity.outdoor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import appbar.ToolbarScrollListener as ToolbarColorHelper
import callback.LoadCallback
import com.solnotor.mywellness.dialogs.MwAlertDialog
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.shared.widget.PhysicalPropertyItemView
import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.mywellness.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import databinding.ActivityOutdoorResultBinding
import events.EventBus as DataChangeNotifier
import extensions.dimenPx
import extensions.hide
import extensions.show
import formatters.DateFormatter
import utils.PhysicalPropertyFormatter
import geo.GeoPoint
import livedata.observeNonNull
import outdoordata.OutdoorActivityResult
import outdoordata.OutdoorHrSample
import outdoordata.OutdoorLocation
import share.ShareActivityFragment
import com.solnotor.mywellness.v2.features.shared.BaseActivity as ToolbarActivity
import extensions.MenuExtensions
import utils.primaryColor
import viewmodel.ResultsViewModel

class OutdoorResultActivity : ToolbarActivity() {

    companion object {
        /**
         * Builds the launch intent. The id goes under the "id" extra that onCreate reads back;
         * without it the screen reports an error.
         */
        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, OutdoorResultActivity::class.java).putExtra("id", id)
        }
    }

    private val viewModel by lazy { ViewModelProvider(this).get(ResultsViewModel::class.java) }
    /**
     * Route points collected from getOutdoorLocations; drawRoute reads this list to build both the
     * polyline and the camera bounds.
     */
    private val locations = mutableListOf<OutdoorLocation>()
    private lateinit var binding: ActivityOutdoorResultBinding

    private var toolbarHelper: ToolbarColorHelper? = null
    private var activityData: OutdoorActivityResult? = null
    /**
     * Label for the heart-rate chart option. onCreate formats it from the Hr property type, and
     * the spinner only gets it later if samples exist.
     */
    private var hrLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOutdoorResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.setTitle("")

        binding.collapsingToolbar.setTitle("")

        toolbarHelper = ToolbarColorHelper(this, primaryColor(this), toolbar = binding.toolbar).also {
            binding.appBar.addOnOffsetChangedListener(it)
        }

        // The map view gets onCreate before the id check below, so the lifecycle calls passed on
        // later still reach a created map even when setup stops early.
        binding.mapFrameworkView.onCreate(savedInstanceState)

        // A missing id ends setup here: handleError runs, and no delete listener, title or data
        // load is set up.
        val id = intent.getStringExtra("id") ?: run {
            handleError()
            return
        }

        binding.delete.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener { confirmDelete() }
        }

        hrLabel = PhysicalPropertyFormatter.formatPhysicalProperty(this, PhysicalPropertyTypes.Hr)

        binding.mapFrameworkView.show()

        // The profile is loaded first because its measurement system is passed through loadResult
        // and used to format every property row.
        viewModel.getUserProfile(this).observe(this, object : LoadCallback<UserProfile> {
            override fun onLoading() = showLoading()
            override fun onSuccess(data: UserProfile) = loadResult(id, data.measurementSystem)
            override fun onError(data: UserProfile?, message: String) = handleError()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        toolbarHelper?.setMenuItems(MenuExtensions.toItemList(menu))
        toolbarHelper?.refresh()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // Until showResult stores the result, sharing only shows an error. Missing
                // properties fall back to zero. For example, a Move of 12.7 is passed as 12 and an
                // absent Calories as 0, while Duration stays a Double.
                activityData?.let {
                    ShareActivityFragment.newInstance(
                        it.id,
                        "",
                        it.title,
                        it.properties.firstOrNull { it.type == PhysicalPropertyTypes.Move }?.value?.toInt() ?: 0,
                        it.properties.firstOrNull { it.type == PhysicalPropertyTypes.Calories }?.value?.toInt() ?: 0,
                        it.properties.firstOrNull { it.type == PhysicalPropertyTypes.Duration }?.value ?: 0.0
                    ).show(supportFragmentManager, "ShareActivityFragment")
                } ?: showError()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        binding.mapFrameworkView.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.mapFrameworkView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapFrameworkView.onPause()
    }

    override fun onStop() {
        super.onStop()

        binding.mapFrameworkView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        binding.mapFrameworkView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        binding.mapFrameworkView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.mapFrameworkView.onDestroy()
    }

    private fun confirmDelete() {
        // Does nothing before the result has loaded. The dialog listener captures the loaded
        // activity, so the delete uses that activity's id.
        activityData?.let { activity ->
            MwAlertDialog.newInstance(
                MwAlertDialog.Params()
                    .title(getString(R.string.common_remove))
                    .message(getString(R.string.remove_activity))
                    .positiveText(getString(R.string.common_remove))
                    .icon(R.drawable.icon_cancella)
            )
                .setOnActionListener(object : MwAlertDialog.OnActionListener {
                    override fun onAction(action: String?) {
                        deleteActivity(activity.id)
                    }
                })
                .show(supportFragmentManager, MwAlertDialog::class.java.simpleName)
        }
    }

    private fun deleteActivity(id: String) {
        viewModel.deleteOutdoorActivity(this, id)
            .observe(this, object : LoadCallback<Boolean> {
                override fun onLoading() = showLoading()
                // A false result is routed into onError, so it gets the same error display and
                // switches from the loading view back to the content.
                override fun onSuccess(data: Boolean) {
                    if (data) {
                        // On success, other screens are told the results data changed, the caller
                        // gets RESULT_OK, and this screen closes.
                        DataChangeNotifier.notifyChanged("com.solnotor.mywellness.results")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        onError(false, "")
                    }
                }

                override fun onError(data: Boolean?, message: String) {
                    showError()
                    showContent()
                }
            })
    }

    private fun loadResult(id: String, system: MeasurementSystemTypes?) {
        viewModel.getOutdoorActivity(this, id).observe(this, object : LoadCallback<OutdoorActivityResult> {
            override fun onLoading() = showLoading()
            override fun onSuccess(data: OutdoorActivityResult) = showResult(data, system)
            override fun onError(data: OutdoorActivityResult?, message: String) = handleError()
        })
    }

    /**
     * Stores the result for sharing, deleting and charts, fills the header and property rows, and
     * builds the chart picker. It then starts the location and heart-rate loads, both keyed by the
     * result's id.
     */
    private fun showResult(data: OutdoorActivityResult, system: MeasurementSystemTypes?) {
        showContent()
        activityData = data

        supportActionBar?.setTitle(data.title)

        binding.date.text = String.format(
            getString(R.string.date_at),
            DateFormatter.formatDate(this, data.date),
            DateFormatter.formatTime(data.date.time)
        )

        // Adds one PhysicalPropertyItemView per property, each formatted with the profile's
        // measurement system, which may be null.
        data.properties.forEach { property ->
            binding.propertiesContainer.addView(
                PhysicalPropertyItemView(this).apply {
                    bind(property, system)
                }, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // The picker starts with a single entry: speed when the result reports speed, laps
        // otherwise.
        binding.spinner.adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_item).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                add(
                    if (data.isSpeedAvailable) {
                        getString(R.string.available_selection_speed)
                    } else {
                        getString(R.string.available_selection_laps)
                    }
                )
            }
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The chart is picked by the text of the selected entry, which showChart compares
                // against the same string resources.
                showChart((binding.spinner.adapter.getItem(position)).toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        viewModel.getOutdoorLocations(this, data.id)
            .observe(this, object : LoadCallback<List<OutdoorLocation>> {
                override fun onSuccess(locations: List<OutdoorLocation>) {
                    // Locations are appended to the activity's list rather than passed on
                    // directly, because drawRoute reads that field.
                    this@OutdoorResultActivity.locations.addAll(locations)

                    drawRoute()
                }
            })

        viewModel.getOutdoorHrSamples(this, data.id).observe(this, object : LoadCallback<List<OutdoorHrSample>> {
            override fun onSuccess(data: List<OutdoorHrSample>) {
                // The heart-rate entry is only offered when at least one sample exists. The
                // adapter cast is a safe cast, so an adapter of another type skips the add.
                if (data.isNotEmpty()) {
                    (binding.spinner.adapter as? ArrayAdapter<String>)?.add(hrLabel)
                }
            }
        })
    }

    private fun drawRoute() {
        // With no locations, nothing is drawn and the camera is not moved.
        if (!locations.isEmpty()) {
            val points: List<GeoPoint> = locations.map { p -> GeoPoint(p.latitude, p.longitude) }

            // Both managers come from LiveData observed with observeNonNull, so drawing the
            // polyline and moving the camera wait until the map provides them.
            binding.mapFrameworkView.also { mapWrapper ->
                mapWrapper.elementManagerLiveData.observeNonNull(this, { elementManager ->
                    elementManager.addPolyline(RouteLineConfigurator(points, mapWrapper, this@OutdoorResultActivity))
                })
                mapWrapper.cameraManagerLiveData.observeNonNull(this, {
                    // The camera fits all route points with a 32dp padding.
                    it.animateToBounds(
                        points,
                        mapWrapper.dimenPx(R.dimen.element_spacing_32dp),
                        1000
                    )
                })
            }
        }
    }

    private fun showChart(option: String) {
        activityData?.let {
            // Any label other than speed or laps falls to ChartFragment. That includes the
            // heart-rate label taken from hrLabel.
            val fragment = when (option) {
                getString(R.string.available_selection_speed) -> SpeedChartFragment.newInstance(it.id)
                getString(R.string.available_selection_laps) -> LapChartFragment.newInstance(it.id)
                else -> ChartFragment.newInstance(it.id)
            }

            replaceFragment(fragment, com.solnotor.mywellness.myflex.results.R.id.chart_container)
        }
    }

    private fun showLoading() {
        binding.container.hide()
        binding.loadingView.show()
    }

    private fun showContent() {
        binding.container.show()
        binding.loadingView.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen when request code 124 comes back with RESULT_OK.
        if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
