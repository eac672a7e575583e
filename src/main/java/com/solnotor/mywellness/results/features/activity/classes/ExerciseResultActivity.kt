/*
 * Shows the details of one logged exercise or class and lets the user share it, delete it or rate
 * the class. onCreate reads an id and a date from the launching intent, loads the user profile and
 * the result together, then binds the result's name, image, date and physical properties. The
 * loaded result is kept in a field that the share and delete menu actions and the rating flow read
 * later. For classes that have not yet been rated, a rate button fetches the calendar event and
 * opens a rating sheet. The sheet's answer comes back through fragment result listeners that are
 * registered in onCreate.
 */
package com.solnotor.mywellness.results.features.activity.classes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.myflex.results.R as ResultsR
import com.solnotor.mywellness.results.features.activity.shared.widget.PhysicalPropertyItemView
import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.mywellness.sdk.android.core.widget.RoundButton
import com.solnotor.mywellness.sdk.android.training.model.ActivityCategoryTypes
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.features.rating.RatingBottomSheetDialogFragment
import com.solnotor.mywellness.v2.features.rating.model.ClassRatingActionInfo
import com.solnotor.mywellness.v2.features.rating.model.InfoBundle
import com.solnotor.mywellness.v2.features.shared.flashbar.Flashbar
import model.ExerciseResult
import com.solnotor.mywellness.sdk.android.common.model.PhysicalProperty
import com.solnotor.mywellness.sdk.android.common.model.PhysicalPropertyTypes
import appbar.ToolbarScrollListener as AppBarColorHelper
import databinding.ExerciseResultBinding
import viewmodel.ResultsViewModel as ExerciseResultViewModel
import viewmodel.CalendarEventViewModel
import extensions.hide as gone
import utils.showConfirmDialog
import utils.DateUtils.toPartitionDate as toInterDay
import extensions.show as visible
import extensions.MenuExtensions.toItemList as getMenuItems
import utils.getPrimaryColor
import utils.getPrimaryTextColor
import utils.ImageLoader.load as loadImage
import livedata.LiveDataObserver.combine as zipLiveData
import callback.LoadCallback
import events.EventBus
import preferences.AppPreferences
import analytics.Analytics
import ui.UiUtils.getBackIcon as createBackArrow
import share.ShareActivityFragment
import formatters.DateFormatter.formatDate
import formatters.DateFormatter.formatTime
import com.solnotor.mywellness.v2.features.shared.BaseActivity as MyWellnessActivity
import java.util.Date

class ExerciseResultActivity : MyWellnessActivity() {

    private lateinit var binding: ExerciseResultBinding
    /**
     * Stays null until the combined load succeeds. Share and delete check it, so they do nothing
     * useful or show an error before data arrives.
     */
    private var exerciseResult: ExerciseResult? = null
    /**
     * Kept so bindExerciseResult can reveal every item once data is bound. It is null if the
     * options menu has not been created yet.
     */
    private var menu: Menu? = null
    /**
     * Both view models are created lazily on first access and are scoped to this activity through
     * ViewModelProvider.
     */
    private val exerciseViewModel: ExerciseResultViewModel by lazy { ViewModelProvider(this)[ExerciseResultViewModel::class.java] }
    private val calendarViewModel: CalendarEventViewModel by lazy { ViewModelProvider(this)[CalendarEventViewModel::class.java] }
    /**
     * Built in onCreate. It must exist before onCreateOptionsMenu runs, because that method hands
     * it the menu items.
     */
    private lateinit var colorAppBarLayout: AppBarColorHelper

    /**
     * The date travels as epoch milliseconds under the key "date", and onCreate turns it back into
     * a Date. The id travels under the key "id".
     */
    companion object IntentFactory {
        fun createIntent(context: Context, id: String, date: Date) =
            Intent(context, ExerciseResultActivity::class.java)
                .putExtra("id", id)
                .putExtra("date", date.time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ExerciseResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The title is cleared on both the action bar and the collapsing toolbar, so the only
        // visible name is binding.title, which the color helper manages.
        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.setTitle("")
        binding.collapsingToolbar.title = ""

        colorAppBarLayout = AppBarColorHelper(
            activity = this,
            accentColor = getPrimaryColor(this),
            contentViews = listOf(binding.title),
            toolbar = binding.toolbar
        )
        // The helper receives app bar offset changes, which lets it recolor the toolbar, the title
        // view and, later, the menu items as the bar collapses.
        binding.appBarLayout.addOnOffsetChangedListener(colorAppBarLayout)
        colorAppBarLayout.setEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(
            createBackArrow(this, ContextCompat.getColor(this, R.color.accent_colour))
        )

        // When there are no extras or no id, the screen calls setLoading and returns without
        // starting any load or registering the rating listeners.
        if (intent.extras?.getString("id") == null || intent.extras?.getLong("date") == null) {
            // error
            setLoading()
            return
        }

        val id = intent.extras?.getString("id") ?:""
        // If no date is present, the fallback of 0 produces a Date at the epoch.
        val date = Date(intent.extras?.getLong("date") ?: 0L)
        // The profile and the result are observed together, so onSuccess gets a Pair. The profile
        // supplies the measurement system, and the result may still be null.
        zipLiveData(
            exerciseViewModel.getUserProfile(this),
            exerciseViewModel.getExerciseResult(this, id, date)
        ).observe(this, object : LoadCallback<Pair<UserProfile, ExerciseResult?>> {
            override fun onLoading() {
                showLoading()
            }

            override fun onError(
                data: Pair<UserProfile, ExerciseResult?>?,
                message: String
            ) {
                setLoading()
            }

            override fun onSuccess(data: Pair<UserProfile, ExerciseResult?>) {
                // The result is stored before binding because bindExerciseResult and
                // bindClassRating both read the field rather than a parameter.
                exerciseResult = data.second
                bindExerciseResult(data.first.measurementSystem)
                bindClassRating()
            }
        })

        registerRatingResultListeners()
    }

    /**
     * The sheet's "continue" key hides the rate button and shows a thanks banner for 2500 ms. The
     * "cancel" key is consumed with no action.
     */
    private fun registerRatingResultListeners() {
        supportFragmentManager.setFragmentResultListener(
            "RatingBottomSheetDialogFragment.result_action_key_continue",
            this
        ) { _, _ ->
            binding.buttonRate.gone()
            Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.TOP)
                .duration(2500L)
                .showIcon()
                .title(R.string.feedback_sent)
                .message(R.string.feedback_thanks)
                .positiveActionText(R.string.common_continue)
                .icon(R.drawable.ic_check_light)
                .build()
                .show()
        }

        supportFragmentManager.setFragmentResultListener(
            "RatingBottomSheetDialogFragment.result_action_key_cancel",
            this
        ) { _, _ -> }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(ResultsR.menu.activity_class_result, menu)
        this.menu = menu
        // The inflated items are passed to the color helper so their tint follows the app bar's
        // collapse state.
        colorAppBarLayout.setMenuItems(getMenuItems(menu))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ResultsR.id.action_share -> {
                // The field is copied to a local so the null check and later reads see the same
                // value.
                val exercise = exerciseResult
                if (exercise != null) {
                    // Missing fields default to "" or 0. The move value is the numericValue of the
                    // first property of type Move, cut down by toInt, so 123.7 becomes 123.
                    // Duration is widened to a Double.
                    val shareActivityFragment = ShareActivityFragment.newInstance(
                        exercise.activityId,
                        exercise.imageUrl ?: "",
                        exercise.name ?: "",
                        exercise.physicalProperties.firstOrNull { it.type == PhysicalPropertyTypes.Move }?.numericValue?.toInt() ?: 0,
                        exercise.calories ?: 0,
                        exercise.duration?.toDouble() ?: 0.0
                    )
                    shareActivityFragment.show(supportFragmentManager, "ShareActivityFragment")
                } else {
                    showGenericError()
                }
            }

            ResultsR.id.action_delete -> {
                // The deletion runs only if the user confirms and the result has a non-null id.
                // Otherwise the dialog closes with no effect.
                showConfirmDialog(
                    R.string.common_remove,
                    R.string.remove_activity,
                    R.string.common_yes,
                    { _ ->
                        exerciseResult?.id?.let { logId ->
                            exerciseViewModel.deleteActivity(this, logId).observe(this, object : LoadCallback<Boolean> {

                                override fun onLoading() {
                                    showLoading()
                                }

                                override fun onError(isSuccess: Boolean?, message: String) {
                                    showGenericError()
                                    hideLoading()
                                }

                                override fun onSuccess(isSuccess: Boolean) {
                                    if (isSuccess) {
                                        // The action string is sent on the EventBus before
                                        // finishing, so subscribers to that action can react to
                                        // the removal.
                                        EventBus.sendAction("com.solnotor.mywellness.results")
                                        // The confirmation text depends on the category: Class
                                        // shows class_deleted, and every other category shows
                                        // exercise_deleted.
                                        showMessage(if (exerciseResult?.category == ActivityCategoryTypes.Class) R.string.class_deleted else R.string.exercise_deleted)
                                        setResult(RESULT_OK)
                                        finish()
                                    } else {
                                        // A false result goes through the same path as a failure,
                                        // showing the generic error and restoring the content.
                                        onError(isSuccess = false, "")
                                    }
                                }
                            })
                        }
                    }, R.string.common_cancel
                )
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * This overrides the base hook. It switches between the content container and the loading
     * view, the reverse of showLoading.
     */
    override fun hideLoading() {
        binding.container.visible()
        binding.loadingView.gone()
    }

    private fun showLoading() {
        binding.container.gone()
        binding.loadingView.visible()
    }

    private fun bindExerciseResult(measurementSystem: MeasurementSystemTypes) {
        val exercise = exerciseResult
        // A successful load can still carry a null result. In that case setLoading is called and
        // nothing is bound.
        if (exercise == null) {
            setLoading()
            return
        }
        hideLoading()
        supportActionBar?.setTitle(exercise.name)
        binding.title.text = exercise.name
        // All menu items, share and delete included, are made visible only after a result is
        // bound.
        menu?.let { menu ->
            for (i in 0 until menu.size()) {
                menu.getItem(i).isVisible = true
            }
        }
        if (!exercise.imageUrl.isNullOrEmpty()) {
            loadImage(binding.imageClass, exercise.imageUrl!!)
        }
        // Date ----
        exercise.date?.let { date ->
            binding.dateText.text = java.lang.String.format(
                getString(R.string.date_at), formatDate(this, date), formatTime(date.time)
            )
        }
        // Properties ----
        exercise.physicalProperties.forEach { physicalProperty: PhysicalProperty ->

                val propertyItemView = PhysicalPropertyItemView(this)
                propertyItemView.bind(physicalProperty, measurementSystem)
                binding.propertiesContainer.addView(
                    propertyItemView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

        }
    }

    private fun bindClassRating() {
        // Rating only applies to the Class category. It also needs a date and a
        // "mwc_calendareventid" metadata entry. If any of these is missing, the rate button keeps
        // its initial state.
        if (exerciseResult?.category == ActivityCategoryTypes.Class) {
            exerciseResult?.let { result ->
                result.date?.let { date ->
                    val dayIndex = toInterDay(date)
                    result.metadata?.let { metaData ->
                        metaData["mwc_calendareventid"]?.let { calendarEventId ->
                            exerciseViewModel.isClassRated(
                                owner = this,
                                dayIndex = dayIndex,
                                calendarEventId = calendarEventId,
                            ).observe(this, object : LoadCallback<Boolean> {
                                override fun onSuccess(data: Boolean) {
                                    // The button is shown and styled only when isClassRated
                                    // reports false. Every color comes from the primary palette,
                                    // and the progress uses a dots animation.
                                    if (!data) {
                                        with(binding.buttonRate) {
                                            visible()
                                            setCustomizations(
                                                RoundButton.newCustomizations()
                                                    .backgroundColor(getPrimaryColor(this@ExerciseResultActivity))
                                                    .textColor(getPrimaryTextColor(this@ExerciseResultActivity))
                                                    .pressedBackgroundColor(getPrimaryColor(this@ExerciseResultActivity))
                                                    .pressedTextColor(getPrimaryTextColor(this@ExerciseResultActivity))
                                                    .progressColor(getPrimaryColor(this@ExerciseResultActivity))
                                                    .progressEnabled(true)
                                                    .animationProgressStyle(RoundButton.AnimationProgressStyle.DOTS)
                                            )
                                            setOnClickListener {
                                                // Each tap triggers a new lookup of the calendar
                                                // event for the selected facility before the rating
                                                // sheet opens.
                                                calendarViewModel.getCalendarEvent(
                                                    this@ExerciseResultActivity,
                                                    AppPreferences.SELECTED_FACILITY_ID,
                                                    calendarEventId,
                                                    dayIndex,
                                                    false
                                                ).observe(this@ExerciseResultActivity, object : LoadCallback<CalendarEvent> {
                                                    override fun onLoading() {
                                                        // Only the loading view is shown here, without
                                                        // hiding the container. onSuccess makes the
                                                        // container visible again in case an earlier step
                                                        // hid it.
                                                        binding.loadingView.visible()
                                                    }

                                                    override fun onError(
                                                        classEvent: CalendarEvent?,
                                                        message: String
                                                    ) {
                                                        binding.loadingView.gone()
                                                        // The error dialog uses the tag "dialog_error" and
                                                        // shows the message from the failed load.
                                                        showAlertDialog(
                                                            "dialog_error",
                                                            getString(R.string.common_error),
                                                            message,
                                                            getString(R.string.common_ok),
                                                            null, null, null
                                                        )
                                                    }

                                                    override fun onSuccess(classEvent: CalendarEvent) {
                                                        binding.container.visible()
                                                        binding.loadingView.gone()
                                                        Analytics.getInstance().logEvent("classRatingResults")
                                                        // The sheet receives the event's id and name plus
                                                        // the calendar event id and day index. The analytics
                                                        // source depends on whether the event is live.
                                                        RatingBottomSheetDialogFragment.newInstance(
                                                            InfoBundle(
                                                                classEvent.id,
                                                                classEvent.name,
                                                                ClassRatingActionInfo(
                                                                    calendarEventId, interDay = dayIndex
                                                                ),
                                                                analyticsSource = if (classEvent.isLive) "classRatingLiveClass" else "classRatingFacilityClass"
                                                            )
                                                        ).show(supportFragmentManager, "RatingBottomSheetDialogFragment")
                                                    }
                                                })
                                            }
                                        }

                                    }
                                }
                            })
                        }
                    }
                }
            }
        }


    }
}
