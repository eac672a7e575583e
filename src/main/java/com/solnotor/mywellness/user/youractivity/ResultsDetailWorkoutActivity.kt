/*
 * Shows the results of one completed workout session, identified by the logbook item's idCr and
 * date. The summary loader is started from initLoaders and the heart rate loader from onCreate.
 * The summary loader fills the shared workout field and calls bindWorkoutDetails; the heart rate
 * loader draws the heart rate charts. Navigation, sharing, scheduling and deletion all read
 * workout, so they expect the summary to have loaded first. Deletion goes from a confirmation
 * dialog to deleteWorkout, and its outcome comes back as a local broadcast that is only received
 * while the screen is resumed.
 */
package com.solnotor.mywellness.user.youractivity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.solnotor.mywellness.activity.workout_results.ResultsScheduleNextActivity
import com.solnotor.mywellness.activity.workout_results.workout.ResultsWorkoutSessionDetailsActivity
import com.solnotor.mywellness.dialogs.MwAlertDialog
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import com.solnotor.mywellness.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivityStatusTypes
import com.solnotor.mywellness.sdk.android.training.model.WorkoutSession
import com.solnotor.mywellness.sdk.android.training.model.WorkoutSessionTypes
import com.solnotor.mywellness.ui.chart.hr.bar.HRBarChartView
import com.solnotor.mywellness.ui.chart.hr.line.HRLineChartView
import com.solnotor.mywellness.user.youractivity.races.RaceResultActivity
import com.solnotor.mywellness.v2.data.facility.local.FacilityStorage
import com.solnotor.mywellness.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.mywellness.workout.activity.workout.WorkoutSessionPhysicalActivitiesActivity
import com.solnotor.sdk.btleheartrate.BleHeartRatePathPoint
import callback.LoadCallback
import chart.HrSlidingWindow
import config.ApiConfig
import datasync.BaseHeartRateDataSync
import extensions.MenuExtensions
import heartrate.HrLoader
import heartrate.HrUtils
import helpers.CollectionUtils
import helpers.ModelMappers
import loaders.ScheduleSummaryLoader
import logbook.LogbookItem
import appbar.ToolbarScrollListener as MenuItemsController
import remote.FacilityRemoteSource
import repository.FacilityRepository
import share.ShareActivityFragment
import sync.BaseSkDataSync
import utils.DateUtils
import utils.PhysicalPropertyFormatter

/**
 * binding, logbookItem and userProfile are not declared in this class; they are read here as
 * inherited state, and logbookItem must already be set before either loader is created.
 */
class ResultsDetailWorkoutActivity : BaseResultsActivity() {

    /**
     * Only used through safe calls in onCreateOptionsMenu, so while it is null the menu is
     * inflated without this controller being updated.
     */
    private var menuItemsController: MenuItemsController? = null

    /**
     * Stays null until the summary loader delivers a response; most methods below dereference it
     * with !!, so they must only run after bindWorkoutDetails has run.
     */
    private var workout: WorkoutSession? = null

    /**
     * Receives the outcome of deleteWorkout; it is registered in onResume and unregistered in
     * onPause, so a broadcast sent while paused is not seen here.
     */
    private val deleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("ACTION_DELETE_PERFORMED_WORKOUT" == intent.action) {
                hideProgress()

                // A missing ARGS_RESULT extra defaults to false and is treated as a failed
                // deletion.
                if (intent.getBooleanExtra("ARGS_RESULT", false)) {
                    Toast.makeText(
                        this@ResultsDetailWorkoutActivity,
                        R.string.workout_deleted,
                        Toast.LENGTH_SHORT
                    ).show()
                    // Propagates result code 99 to the caller and leaves the screen once the
                    // deletion is confirmed.
                    finishWithResult()
                } else {
                    MwAlertDialog.newInstance(
                        MwAlertDialog.Params()
                            .title("")
                            .positiveButton(getString(R.string.common_ok))
                            .message(getString(R.string.workout_delete_error))
                            .icon(R.drawable.icon_cancella)
                    ).show(supportFragmentManager, MwAlertDialog::class.java.simpleName)
                }


            }

        }
    }


    /**
     * Loads the schedule summary for the logbook item's idCr and turns its workout session into
     * the screen content.
     */
    private val summaryLoaderCallbacks = object :
        LoaderManager.LoaderCallbacks<ScheduleSummaryLoader.ScheduleSummaryResultSet> {
        override fun onCreateLoader(
            loaderId: Int,
            args: Bundle?
        ): Loader<ScheduleSummaryLoader.ScheduleSummaryResultSet> {
            // The args bundle passed to initLoader is ignored; the loader is built only from the
            // logbook item's idCr with fixed null and 0L arguments.
            return ScheduleSummaryLoader(
                this@ResultsDetailWorkoutActivity,
                null,
                0L,
                logbookItem.idCr
            )
        }

        override fun onLoaderReset(loader: Loader<ScheduleSummaryLoader.ScheduleSummaryResultSet>) {
        }

        override fun onLoadFinished(
            loader: Loader<ScheduleSummaryLoader.ScheduleSummaryResultSet>,
            data: ScheduleSummaryLoader.ScheduleSummaryResultSet?
        ) {
            // The loading state is only cleared on success; when data or its response is null, the
            // screen stays loading and a session sync is requested instead.
            if (data?.response != null) {
                workout = data.response!!.workoutSession

                bindWorkoutDetails()

                binding.setLoading(false)
            } else {
                // The partition date is derived from the logbook item's date with
                // DateUtils.toPartitionDate, the same key used by the heart rate loader and the
                // share URL.
                BaseSkDataSync.requestWorkoutSession(
                    this@ResultsDetailWorkoutActivity,
                    logbookItem.idCr,
                    DateUtils.toPartitionDate(logbookItem.date)
                )

            }
        }
    }

    /**
     * Loads stored heart rate samples and zones for the same idCr and partition date, starts a
     * sync if needed, and fills the charts.
     */
    private val heartRateLoaderCallbacks = object : LoaderManager.LoaderCallbacks<HrLoader.HrData> {
        override fun onLoaderReset(loader: Loader<HrLoader.HrData>) {
        }

        override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<HrLoader.HrData> {

            return HrLoader(
                this@ResultsDetailWorkoutActivity,
                logbookItem.idCr,
                DateUtils.toPartitionDate(logbookItem.date)
            )
        }

        override fun onLoadFinished(loader: Loader<HrLoader.HrData>, data: HrLoader.HrData) {

            Log.d("HrWorkoutChatFragment", "onLoadFinished")

            // A sync is only requested when the data is neither synced nor already syncing, so
            // repeated load results do not start overlapping requests.
            if (!data.synced && !data.syncing) {
                BaseHeartRateDataSync.requestHeartRate(
                    loader.context,
                    logbookItem.idCr.toInt(),
                    DateUtils.toPartitionDate(logbookItem.date),
                    true
                )
            }

            // Null points count as size 0, so the chart stays in its current visibility unless at
            // least one sample exists.
            if (data.points?.size ?: 0 > 0) {
                binding.heartRateChart.visibility = View.VISIBLE
                bindHeartRateData(data)
            }


        }
    }

    companion object {

        /**
         * The whole LogbookItem is serialized to JSON under args_logbook_item, the same key
         * startResults uses.
         */
        @JvmStatic
        fun createLogbookIntent(context: Context?, logbookItem: LogbookItem?): Intent =
            Intent(context, ResultsDetailWorkoutActivity::class.java)
                .putExtra("args_logbook_item", Gson().toJson(logbookItem))

        /**
         * Opens the screen from a partition date and idCr alone, building a minimal LogbookItem
         * that carries only those two values.
         */
        @JvmStatic
        fun startResults(
                context: Context,
                partitionDate: Int,
                idCr: Int,
                ratingSent: Boolean
            ) {
            // args_rating_sent makes onCreate show the rating-sent toast; the partition date is
            // converted back to a date so both entry points store the same fields.
            val intent = Intent(context, ResultsDetailWorkoutActivity::class.java)
                .putExtra("args_showing_workout_results", true)
                .putExtra(
                    "args_logbook_item",
                    Gson().toJson(
                        LogbookItem()
                            .withDate(DateUtils.fromPartitionDate(partitionDate).time)
                            .withIdCr(idCr)
                    )
                )
                .putExtra("args_rating_sent", ratingSent)
            context.startActivity(intent)
        }

    }

    override fun getTitleText(): String = getString(R.string.result_schedule_workout)

    /**
     * Loader id 233 differs from the heart rate loader's 243, so LoaderManager keeps the two
     * loaders and their callbacks apart.
     */
    override fun initLoaders() {
        val extras = intent.extras
        LoaderManager.getInstance(this)
            .initLoader(
                233,
                extras,
                summaryLoaderCallbacks
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Read once on creation, so the toast is shown on every creation that carries the extra as
        // true.
        val ratingSent = intent.getBooleanExtra("args_rating_sent", false)

        // Unlike the summary loader, the heart rate loader is started directly here rather than
        // through initLoaders.
        LoaderManager.getInstance(this)
            .initLoader(243, intent.extras, heartRateLoaderCallbacks)

        if (ratingSent) {
            Toast.makeText(this, resources.getString(R.string.rating_sent), Toast.LENGTH_LONG)
                .show()
        }

        // OR-ing in UNDERLINE_TEXT_FLAG keeps the button's existing paint flags.
        binding.deleteButton.paintFlags = binding.deleteButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.deleteButton.setOnClickListener(::onDeleteClicked)
    }


    /**
     * Builds a repository from a remote source and local storage and opens the next-schedule
     * screen when the facility loads; workout must already be loaded, because its name is read
     * with !!.
     */
    override fun loadFacilityAndSchedule() {
        FacilityRepository(
            FacilityRemoteSource(this, ApiConfig.DEFAULT),
            FacilityStorage(this)
        )
            .getFacility(false)
            .observe(this, object : LoadCallback<FacilityPublicProfile> {
                override fun onSuccess(data: FacilityPublicProfile) {
                    ResultsScheduleNextActivity.start(
                        this@ResultsDetailWorkoutActivity,
                        workout!!.name,
                        ModelMappers.FacilityMapper.toScheduleFacility(data)
                    )
                }
            })
    }

    /**
     * Only handles request code 104 from openWorkoutDetails; any other result code for that
     * request is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 104) {
            when (resultCode) {
                99 -> {
                    finishWithResult()
                }
                98 -> {
                    // With result 98 the screen stays open, but 99 is recorded in advance so the
                    // caller still sees a change when the user leaves, and the session is synced
                    // again.
                    setResult(99)
                    BaseSkDataSync.requestWorkoutSession(
                        this,
                        workout!!.idCr,
                        DateUtils.toPartitionDate(workout!!.date)
                    )
                }
            }

        }
    }

    /**
     * Sets result 99 before going back, so the finishing screen returns it to the caller.
     */
    private fun finishWithResult() {
        setResult(99)
        onBackPressed()

    }



    /**
     * A workout with exactly one physical activity opens that activity (index 0) directly; any
     * other count opens the session details screen for a result.
     */
    override fun openWorkoutDetails() {
        if (workout?.physicalActivities?.size == 1) {
            WorkoutSessionPhysicalActivitiesActivity.start(this, 0, workout!!.idCr)
        } else {
            // delete_ex is true only when sessionType is non-null and not HRWorkout, matching the
            // rule that HR workouts get no delete button in bindWorkoutDetails.
            val intent = Intent(this, ResultsWorkoutSessionDetailsActivity::class.java)
                    .putExtra(
                        "args_workout",
                        workout!!.idCr
                    )
                    .putExtra("partition_date", DateUtils.toPartitionDate(logbookItem.date))
                    .putExtra(
                        "delete_ex",
                        (workout!!.sessionType != null
                                && WorkoutSessionTypes.HRWorkout != workout!!.sessionType)
                    )
            startActivityForResult(intent, 104)

        }
    }

    /**
     * Only starts the request and shows loading; completion arrives through deleteReceiver, which
     * hides progress and either finishes or shows an error.
     */
    private fun deleteWorkout() {
        binding.setLoading(true)
        BaseHeartRateDataSync.deleteWorkoutSession(
            this,
            workout!!.idCr
        )
    }

    /**
     * Precondition: workout is non-null. It fills the header, summary rows, race result, training
     * efficacy, date and heart rate section from the loaded session, then shows the content.
     */
    protected fun bindWorkoutDetails() {

        binding.toolbar.setTitle(getString(R.string.userprofile_title))
        binding.setHeader(getString(R.string.results_workout_completed))

        binding.setWorkoutName(workout!!.name)
        binding.setSubtitle("")

        // Free sessions keep whatever description binding already holds.
        if (WorkoutSessionTypes.Free != workout!!.sessionType) {

            binding.setDescription(workout!!.description)
        }

        binding.setSummaryEmpty(workout!!.doneSummary.size <= 0)

        // Clearing first keeps a repeated bind, for example after a reload, from duplicating
        // summary rows.
        binding.summaryContainer.removeAllViews()

        for (physicalActivity in workout!!.doneSummary) {
            addSummaryItem(
                workout!!.doneSummary.indexOf(physicalActivity),
                physicalActivity.label,
                physicalActivity.unit,
                PhysicalPropertyFormatter.format(
                    this@ResultsDetailWorkoutActivity,
                    physicalActivity.type,
                    physicalActivity.value,
                    physicalActivity.format,
                    userProfile.measurementSystem
                )
            )
        }

        val physicalActivities = workout!!.physicalActivities

        var hasDoneActivities = false
        var racePosition : PhysicalProperty? = null


        // hasDoneActivities turns true at the first Done, Added or DoneAsModified status and then
        // stops the scan; for statuses [Done, anything] it is set at i = 0 and the loop breaks at
        // i = 1.
        if (CollectionUtils.isNotEmpty(physicalActivities)) {
            val numPhysicalActivity = physicalActivities!!.size

            for (i in 0 until numPhysicalActivity) {
                if (hasDoneActivities) {
                    break
                }
                when (workout!!.physicalActivities[i].status) {
                    PhysicalActivityStatusTypes.Done,
                    PhysicalActivityStatusTypes.Added,
                    PhysicalActivityStatusTypes.DoneAsModified -> {
                        hasDoneActivities = true
                    }
                    else -> {
                    }
                }


            }

            // A race result is only looked for when there is exactly one activity whose mwc_raceid
            // attribute is non-empty; the first RacePosition property found is used.
            if (numPhysicalActivity == 1) {

                binding.showMore.setText(R.string.workout_details_showmore)

                val physicalActivity = physicalActivities[0]
                val raceId = physicalActivity.attributes?.get("mwc_raceid") as String?
                if (!TextUtils.isEmpty(raceId)) {
                    if (CollectionUtils.isNotEmpty(physicalActivity.properties)) {
                        for (physicalProperty in physicalActivity.properties) {
                            if (PhysicalPropertyTypes.RacePosition == physicalProperty.type) {
                                racePosition =  physicalProperty
                                break
                            }
                        }

                    }

                }

            }
        }


        if (racePosition != null) {

            // The flags overload of Html.fromHtml exists from API 24 (N); older versions use the
            // single-argument form.
            val racePositionSpanned =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(racePosition.htmlValue,Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(racePosition.htmlValue)
            }

            binding.raceResult.findViewById<TextView>(R.id.race_position).text = racePositionSpanned
            binding.raceResult.findViewById<TextView>(R.id.race_label).text =
                    racePosition.label
            // The click handler reads mwc_raceid again from the first activity, which holds here
            // because this branch requires that attribute to be non-empty.
            binding.raceResult.setOnClickListener(::onRaceResultClicked)
            binding.raceResult.visibility = View.VISIBLE
        } else {
            binding.raceResult.visibility = View.GONE

        }

        binding.setHasDoneActivities(hasDoneActivities)

        binding.setShowEfficacy(true)

        val currentProgress = workout!!.trainingEfficacy
        val trainingEfficacyType = workout!!.trainingEfficacyType

        // A null efficacy type shows a zero placeholder with the start-training level; otherwise
        // the progress and value are set only when trainingEfficacy is non-null, while level and
        // icon always come from the type.
        if (trainingEfficacyType == null) {
            binding.trainingEfficacy.setProgress(0)
            binding.trainingEfficacy.setValue("0")
            binding.trainingEfficacy.setLevel(getString(R.string.training_effectiveness_starttraining))
            binding.trainingEfficacy.setIcon(R.drawable.ic_training_efficacy_insufficiente)
        } else {
            if (currentProgress != null) {
                binding.trainingEfficacy.setProgressWithAnimation(currentProgress)
                binding.trainingEfficacy.setValue(currentProgress.toString())
            }
            binding.trainingEfficacy.setLevel(
                    ModelMappers.EfficacyMapper.getLevel(
                        this,
                        trainingEfficacyType
                    )
                )
            binding.trainingEfficacy.setIcon(ModelMappers.EfficacyMapper.getIcon(trainingEfficacyType))
        }

        // The date line is only written when startDate exists; otherwise the view keeps its
        // previous text.
        if (workout!!.startDate != null) {
            binding.date.text = String.format(
                getString(R.string.date_at),
                    DateUtils.formatDate(
                        this@ResultsDetailWorkoutActivity,
                        workout!!.startDate
                    ),
                DateUtils.formatTime(workout!!.startDate!!.time)
            )
        }

        // HR workouts show the heart rate card, which the heart rate loader fills; all other
        // session types show the delete button instead.
        if (workout!!.sessionType != null
            && WorkoutSessionTypes.HRWorkout == workout!!.sessionType
        ) {
            binding.heartRateTitle.visibility = View.VISIBLE
            binding.heartRateCard.visibility = View.VISIBLE
        } else {
             binding.deleteButton.visibility = View.VISIBLE

        }

        // Content is made visible last, after every field has been bound.
        binding.setContentVisible(true)

    }

    /**
     * Only reachable when bindWorkoutDetails found a race position, which guarantees that the
     * first activity carries a non-empty mwc_raceid.
     */
    private fun onRaceResultClicked(view: View) {
        startActivity(
            RaceResultActivity.createIntent(
                workout!!.physicalActivities[0].attributes["mwc_raceid"]!! as String,
                applicationContext
            )
        )

    }

    /**
     * Deletion starts only from the positive button; dismissing the dialog or pressing any other
     * button does nothing.
     */
    private fun onDeleteClicked(view: View) {
        MwAlertDialog.newInstance(
            MwAlertDialog.Params()
                .title(getString(R.string.workout_delete_title))
                .message(getString(R.string.workout_delete_message))
                .positiveButton(getString(R.string.common_delete))
                .icon(R.drawable.icon_cancella)
        )
            .setListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteWorkout()
                }

            }
            .show(supportFragmentManager, MwAlertDialog::class.java.simpleName)

    }

    /**
     * Joins a base address, a path, idCr, the partition date and userId with underscores; for idCr
     * 42, partition P and user U, the tail is 42_P_U.
     */
    @SuppressLint("DefaultLocale")
    override fun getShareUrl(): String {
        return String.format(
            "%s%s%s_%d_%s",
            "http://www.activityportal.example",
            "/public/activity/",
            logbookItem.idCr.toString(),
            DateUtils.toPartitionDate(logbookItem.date),
            userProfile.userId
        )

    }

    /**
     * The share menu items are handed to menuItemsController before the superclass builds the rest
     * of the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        menuItemsController?.setMenuItems(MenuExtensions.toItemList(menu))
        menuItemsController?.update()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The Move and Calories values are truncated to Int, while Duration stays a Double; any
     * missing summary entry becomes 0, so a Calories value of 312.7 is shared as 312.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Nothing to share until the workout has been loaded
            workout?.let {
                ShareActivityFragment.newInstance(
                    it.idCr.toString(),
                    it.pictureUrl,
                    it.name ?: "",
                    it.doneSummary.firstOrNull { property ->
                        property.type == PhysicalPropertyTypes.Move
                    }?.numericValue?.toInt() ?: 0,
                    it.doneSummary.firstOrNull { property ->
                        property.type == PhysicalPropertyTypes.Calories
                    }?.numericValue?.toInt() ?: 0,
                    it.doneSummary.firstOrNull { property ->
                        property.type == PhysicalPropertyTypes.Duration
                    }?.numericValue ?: 0.0
                ).show(supportFragmentManager, "ShareActivityFragment")
            } ?: onShareUnavailable()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onResume, so the receiver is never left registered after the screen stops being
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(deleteReceiver, IntentFilter("ACTION_DELETE_PERFORMED_WORKOUT"))


    }

    /**
     * Null zones and points are replaced by empty lists, so the charts are still configured, just
     * without data.
     */
    private fun bindHeartRateData(data: HrLoader.HrData) {
        val maxHeartRate = HrUtils.getMaxHeartRate(this)
        var trainingZoneList = data.zones ?: emptyList()
        val hrSamplePoints = data.points
        var hrSamplePointListInChart: List<BleHeartRatePathPoint> =
            data.points ?: arrayListOf<BleHeartRatePathPoint>()
        var samplesDuration = 0.0f

        // Total duration of all heart rate samples
        hrSamplePoints?.let {
            // Each sample's duration is converted to Long and summed; the total is then used as a
            // Float for the sliding window.
            var totalDuration = 0L
            for (point in hrSamplePoints) {
                totalDuration += point.duration.toLong()
            }
            samplesDuration = totalDuration.toFloat()
        }

        // Reduces the raw heart rate values to chart points using the total duration and the fixed
        // arguments 1800 and 10; it also supplies the date and heart rate shown in the info box.
        val hrSlidingWindContainer = HrSlidingWindow.compute(
            hrSamplePointListInChart.map { it.heartRate },
            samplesDuration,
            1800,
            10
        )

        with(binding.hrLineChart) {
            setup(
                HRLineChartView.Config(
                    xAxisUnit = HRLineChartView.XAxisUnit.TIME,
                    yAxisUnit = getString(R.string.logbook_item_chart_heart_rate_um)
                )
            )
            setFcMax(maxHeartRate)
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // so every zone must carry a valid color.
            setZoneList((trainingZoneList.map {
                HRLineChartView.Zone(
                    name = it.name,
                    color = Color.parseColor(it.color),
                    leftDomain = it.lowerBound.toFloat(),
                    rightDomain = it.upperBound.toFloat()
                )
            }))

            setPointList(hrSlidingWindContainer.points)

            val hasData = hrSlidingWindContainer.points.isNotEmpty()

            // The info box is only updated when the window produced points; otherwise it keeps its
            // previous values.
            if (hasData) {
                val infoDate = hrSlidingWindContainer.infoDate
                val infoHr = hrSlidingWindContainer.infoHr
                binding.hrInfoBox.setDate(infoDate)
                binding.hrInfoBox.setHeartRate(infoHr)
            }

        }
        with(binding.hrBarChart) {

            // The bar chart zones are ordered by ascending duration, while the line chart keeps
            // the zones in the order they were loaded.
            val list = trainingZoneList.sortedBy { it.duration }.map {
                HRBarChartView.Zone(
                    it.duration.toLong(),
                    Color.parseColor(it.color),
                    it.lowerBound.toFloat(),
                    it.upperBound.toFloat()
                )

            }

            setZoneList(list)

        }
    }
}
